/*
 * Draws a one-dimensional barcode bitmap with ZXing and shows its digits, grouped with spaces, in
 * a text view beneath it. showCodabar and showCode128 hide both views, set the text, and encode on
 * a new thread; the bitmap comes back through a Handler bound to the calling thread's looper,
 * which then sets imageRendered and runs the fit pass. The fit pass shrinks the text until it fits
 * its visible width, narrows the image to its visible width, shows both, and calls the complete
 * listener. imageRendered links rendering to onMeasure: a rendered but not yet fitted image makes
 * the next measure schedule the fit pass 100 ms later. showTopBarcode encodes synchronously on the
 * calling thread instead.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.OneDimensionalCodeWriter;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;

public class BarcodeView extends BaseFrameView {

    /**
     * Text under the barcode; the fit pass reduces its text size and then makes it visible.
     */
    private TextView barcodeNoBottom;
    private TextView barcodeNoBottom2;
    private ImageView barcodeImage;
    /**
     * Set when a new bitmap is placed and cleared when a fit pass is scheduled, so each render
     * gets one fit pass.
     */
    private boolean imageRendered = false;

    public interface BarcodeCompleteListener {
        void onComplete();
    }

    private BarcodeCompleteListener completeListener;

    public BarcodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarcodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The start/stop character is put on both ends of the number, and the size comes from the
     * barcode dimension resources; any encoding failure is logged and gives null.
     */
    private Bitmap encodeCodabar(String no, String startEndCode) {
        int w = getResources().getDimensionPixelSize(R.dimen.barcode_image_width);
        int h = getResources().getDimensionPixelSize(R.dimen.barcode_image_height);
        String contents = startEndCode + no + startEndCode;
        OneDimensionalCodeWriter writer = new CodaBarWriter();
        try {
            BitMatrix bitMatrix = writer.encode(contents, BarcodeFormat.CODABAR, w, h);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; ++y) {
                int offset = y * w;
                for (int x = 0; x < w; ++x) {
                    // Set modules become opaque black and the rest opaque white, stored row by row
                    // at index y * w + x.
                    pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, w, 0, 0, w, h);
            return bmp;
        } catch (Exception e) {
            Logger.logError(e);
        }
        return null;
    }

    /**
     * Only EAN-8, EAN-13 and CODE_128 have writers here, so any other format returns null before
     * encoding.
     */
    private Bitmap encodeBitmap(String no, BarcodeFormat format, int w, int h, boolean calcCheckDigitCode) {
        int width = w;
        int height = h;
        if (calcCheckDigitCode) {
            // The check digit is added outside the try, so an exception from computeCheckDigit
            // reaches the caller.
            no += computeCheckDigit(no);
        }
        try {
            Writer writer;

            if (BarcodeFormat.EAN_8 == format) {
                writer = new EAN8Writer();
            } else if (BarcodeFormat.EAN_13 == format) {
                writer = new EAN13Writer();
            } else if (BarcodeFormat.CODE_128 == format) {
                writer = new Code128Writer();
            } else {
                return null;
            }
            BitMatrix bitMatrix = writer.encode(no, format, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; ++y) {
                int offset = y * width;
                for (int x = 0; x < width; ++x) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, width, 0, 0, width, height);
            return bmp;
        } catch (Exception e) {
            Logger.logError(e);
        }

        return null;
    }

    // Modulus-10 check digit: three times the digits at odd positions counted from the right end,
    // plus the other digits
    private String computeCheckDigit(String contents) {
        // For example, with 1234567: indices 1, 3 and 5 sum to 12; 1 + 3 + 5 + 7 = 16, times 3 is
        // 48; 60 % 10 = 0, so the digit is 0.
        int len = contents.length();
        char[] target = new char[len];
        for (int i = 0; i < contents.length(); i++) {
            target[i] = contents.charAt(i);
        }
        int tmp = 0;
        // Starting at len % 2 picks the digits at even positions from the right, the ones not
        // tripled, for odd and even lengths alike; with 8 digits it starts at index 0, whose
        // position from the right is 8.
        for (int i = len % 2; i < len; i += 2) {
            // A non-digit character makes parseInt throw NumberFormatException.
            tmp += Integer.parseInt("" + target[i]);
        }
        int tmp2 = 0;
        // Starting at 1 - len % 2 picks the digits at odd positions from the right, including the
        // last digit, which the next line triples.
        for (int i = 1 - len % 2; i < len; i += 2) {
            tmp2 += Integer.parseInt("" + target[i]);
        }
        tmp2 *= 3;
        tmp = tmp + tmp2;
        // Only the last digit of the sum counts; for example, a sum of 47 leaves 7, giving a check
        // digit of 10 - 7 = 3.
        if (tmp >= 10) {
            tmp = tmp % 10;
        } else if (tmp >= 100) {
            tmp = tmp % 100;
        }
        int checkDigit = 10 - tmp;
        // A sum ending in 0 gives 10 above, which is folded to 0.
        if (checkDigit == 10) {
            checkDigit = 0;
        }

        return String.valueOf(checkDigit);
    }

    /**
     * Two spaces go before every fourth character, so "12345678" becomes "1234  5678"; null or
     * empty input gives "".
     */
    private String spaceEvery4(String codabar) {
        if (TextUtils.isEmpty(codabar)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codabar.length(); i++) {
            if (i != 0 && i % 4 == 0) {
                sb.append("  ");
            }
            sb.append(codabar.charAt(i));
        }
        return sb.toString();
    }

    private void renderCode128Async(final String data, final BarcodeFormat format, final boolean calcCheckDigitCode) {
        // The sizes are read here, on the calling thread, before the worker thread starts.
        final int w = getResources().getDimensionPixelSize(R.dimen.barcode_image_width);
        final int h = getResources().getDimensionPixelSize(R.dimen.barcode_image_height);
        // A Handler made with no arguments binds to the calling thread's looper, so this method
        // must run on a looper thread, the main thread here, for the posted result to touch the
        // views.
        final Handler handler = new Handler();
        Thread t = new Thread() {
            public void run() {
                // Encoding runs off the main thread; the check digit flag is passed through to
                // encodeBitmap.
                Bitmap bitmap = encodeBitmap(data, format, w, h, calcCheckDigitCode);
                handler.post(new Runnable() {
                    public void run() {
                        barcodeImage.setImageBitmap(bitmap);
                        imageRendered = true;
                        // The flag has to be set first, or fitContentAfterDelay returns without
                        // doing anything.
                        fitContentNow();
                    }
                });
            }
        };
        t.start();
    }

    private void renderCodabarAsync(final String no, final String startEndCode) {
        final Handler handler = new Handler();
        Thread t = new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = encodeCodabar(no, startEndCode);
                handler.post(new Runnable() {
                    public void run() {
                        barcodeImage.setImageBitmap(bitmap);
                        imageRendered = true;
                        fitContentNow();
                    }
                });
            }
        };
        t.start();
    }

    private void fitContentNow() {
        fitContentAfterDelay(0);
    }

    /**
     * Returns at once unless a new image is waiting; clearing the flag before posting keeps
     * repeated onMeasure calls from queueing more than one pass per render.
     */
    private void fitContentAfterDelay(long delay) {
        if (!imageRendered) {
            return;
        }
        imageRendered = false;
        try {

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        TextView textView = null;
                        // Only the bottom number text is fitted, and only when it has text.
                        if (barcodeNoBottom != null && !TextUtils.isEmpty(barcodeNoBottom.getText())) {
                            textView = barcodeNoBottom;
                        }

                        if (textView != null) {
                            Rect bounds1 = new Rect();
                            textView.getGlobalVisibleRect(bounds1);
                            Paint paint = textView.getPaint();
                            if (paint != null) {
                                float textSize = paint.getTextSize();
                                Paint origPaint = new Paint(paint);
                                // Measures the full text with a copy of the paint and lowers the
                                // size 1 px at a time until it fits the visible width; for
                                // example, at size 40 px a 300 px text in a 250 px slot keeps
                                // shrinking until it measures 250 px or less. A zero visible width
                                // skips the loop.
                                while (bounds1.width() > 0 && origPaint.measureText((String) textView.getText()) > bounds1.width()) {
                                    textSize--;
                                    origPaint.setTextSize(textSize);
                                }
                                // COMPLEX_UNIT_PX is used because the size came from the paint in
                                // pixels.
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                            }
                            textView.setVisibility(VISIBLE);
                        }
                        if (barcodeImage != null) {
                            Rect drawingRect = new Rect();
                            Rect visibleRect = new Rect();
                            barcodeImage.getDrawingRect(drawingRect);
                            barcodeImage.getGlobalVisibleRect(visibleRect);
                            Logger.logInfo("barcode view " + drawingRect.width() + " x " + drawingRect.height() + ", " + visibleRect.width() + " x " + visibleRect.height());
                            // When the image is drawn wider than the part on screen, its layout
                            // width is set to the visible width.
                            if (drawingRect.width() > visibleRect.width()) {
                                ViewGroup.LayoutParams lp = barcodeImage.getLayoutParams();
                                lp.width = visibleRect.width();
                                barcodeImage.setLayoutParams(lp);
                                barcodeImage.invalidate();
                            }
                            barcodeImage.setVisibility(VISIBLE);
                        }
                    } catch (Exception ex) {
                        Logger.logInfo(ex.getMessage());
                    }
                    // The listener is called after every fit pass, whether fitting succeeded or
                    // not.
                    if (completeListener != null) completeListener.onComplete();
                }
            }, delay);
        } catch (Exception ex) {
            Logger.logInfo(ex.getMessage());
        }
    }

    @Override
    protected void setupView(Context context) {
        // Inflates the barcode layout into this view and keeps the text and image views that the
        // show methods and the fit pass use.
        inflate(context, R.layout.view_barcode, this);

        barcodeNoBottom = (TextView) findViewById(R.id.barcodeNoBottom);
        TextView barcodeNoTop = findViewById(R.id.barcodeNoTop);

        barcodeImage = (ImageView) findViewById(R.id.barcodeImage);
    }

    /**
     * Both views stay invisible until the fit pass shows them; the same start/stop character wraps
     * the number on both ends.
     */
    public void showCodabar(String barcodeString, BarcodeCompleteListener listener) {
        this.completeListener = listener;
        barcodeImage.setVisibility(INVISIBLE);
        barcodeNoBottom.setVisibility(INVISIBLE);
        barcodeNoBottom.setText(spaceEvery4(barcodeString));
        renderCodabarAsync(barcodeString, "B");
    }

    /**
     * No check digit is added for CODE_128, and the text takes its color from the barcode text
     * color resource.
     */
    public void showCode128(String barcodeString, BarcodeCompleteListener listener) {
        this.completeListener = listener;
        barcodeImage.setVisibility(INVISIBLE);
        barcodeNoBottom.setVisibility(INVISIBLE);
        barcodeNoBottom.setText(formatBarcodeText(barcodeString));
        barcodeNoBottom.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.member_barcode_text_color, null));

        renderCode128Async(barcodeString, BarcodeFormat.CODE_128, false);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs when a bitmap was set but not yet fitted, for example after showTopBarcode, which
        // sets the flag without scheduling a pass.
        if (imageRendered) {
            fitContentAfterDelay(100);
        }
    }

    /**
     * The first 12 characters are grouped in fours and later ones in threes; for example,
     * "1234567890123456" becomes "1234  5678  9012  345  6", because the indices 12 and 15 are
     * multiples of 3.
     */
    public String formatBarcodeText(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            if (i < 12) {
                if (i != 0 && i % 4 == 0) {
                    sb.append("  ");
                }
            } else {
                if (i % 3 == 0) {
                    sb.append("  ");
                }
            }
            sb.append(input.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Another layout is inflated into this view on top of the existing children, and the bitmap is
     * encoded synchronously at the given width and the top barcode height, with a check digit when
     * doneFlag is true.
     */
    public void showTopBarcode(String no, BarcodeFormat barcodeFormat, boolean doneFlag, int barcodeImageWidth) {
        inflate(getContext(), R.layout.view_barcode_for_new_top_myseven, this);
        Bitmap bmp = encodeBitmap(no, barcodeFormat, barcodeImageWidth, getResources().getDimensionPixelSize(R.dimen.top_new_barcode_image_height), doneFlag);
        barcodeImage.setImageBitmap(bmp);
        // Setting the flag without a posted pass leaves the fit to the next onMeasure, 100 ms
        // later.
        imageRendered = true;
        barcodeNoBottom2 = (TextView) findViewById(R.id.barcodeNoBottom2);
        //非表示にする。
        barcodeNoBottom2.setVisibility(GONE);
        barcodeNoBottom2.setText(formatBarcodeText(no));
    }
}
