/*
 * Shows a spinner listing prefecture names from R.array.prefectures_name, paired by position with
 * codes from R.array.prefectures_code. The constructor builds the name-to-code map and the
 * adapter, then listens to its own selections. Each selection stores the chosen name and code,
 * then calls the optional OnPrefectureSelectedListener. Entry 0 acts as a placeholder for "nothing
 * chosen", and getSelectedItem, getSelectedNo and isSelected report it as empty or false.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.LinkedHashMap;

import jp.co.sellalix.app.R;

public class PrefectureSpinner extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {
    private OnPrefectureSelectedListener listener;

    private String[] prefectureNames;
    private LinkedHashMap<String,String> prefectureCodes;
    private String selectedName;
    private String selectedCode;

    public interface OnPrefectureSelectedListener {
        void onPrefectureSelected();
    }

    public PrefectureSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.spinnerStyle);
    }

    public PrefectureSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PrefectureSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundResource(R.drawable.app_edit_text_background);
        prefectureNames = getResources().getStringArray(R.array.prefectures_name);
        String[] prefectureCodeArray = getResources().getStringArray(R.array.prefectures_code);
        prefectureCodes = new LinkedHashMap<String, String>();
        int i = 0;
        // The code array must be at least as long as the name array, or this loop throws. A
        // repeated name keeps only the last code.
        while(i < prefectureNames.length){
            prefectureCodes.put(prefectureNames[i], prefectureCodeArray[i]);
            i++;
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, R.layout.view_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter.addAll(prefectureNames);
        setAdapter(spinnerAdapter);
        setOnItemSelectedListener(this);
    }

    /**
     * Returns null before any selection has been reported, "" for the placeholder, and the name
     * otherwise. This String return narrows AdapterView's Object version.
     */
    public String getSelectedItem() {
        if (selectedName == null) {
            return null;
        } else if (selectedName.equals(prefectureNames[0])) {
            return "";
        } else {
            return selectedName;
        }
    }

    public String getSelectedNo(){
        return selectedCode;
    }

    /**
     * Overrides View.isSelected, so anything asking this view for its selected state gets this
     * answer.
     */
    public boolean isSelected() {
        return selectedName != null && !selectedName.equals(prefectureNames[0]);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        selectedName = prefectureNames[i];
        // The placeholder keeps its default text color; only a real choice switches the shown text
        // to R.color.textColor.
        if (i == 0) {
            selectedCode = "";
        } else {
            selectedCode = prefectureCodes.get(selectedName);
            ((TextView)getSelectedView()).setTextColor(getResources().getColor(R.color.textColor));
        }

        if (listener != null) {
            listener.onPrefectureSelected();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //do nothing
    }

    public void setListener(OnPrefectureSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Null, empty and unknown names change nothing. A match calls setSelection with its index, and
     * the stored name and code update only when onItemSelected later runs.
     */
    public void setPrefecture(String prefectureName) {
        if (TextUtils.isEmpty(prefectureName)){
            return;
        }

        int index = 0;
        for(String pre : prefectureNames){
            if (pre.equals(prefectureName)){
                setSelection(index);
                break;
            }
            index++;
        }
    }
}
