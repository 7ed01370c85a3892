/*
 * Holds a member's profile in public fields, filled either from the membership service's
 * AppMemberInfoReferOVO or from a Parcel. The OVO constructor copies basic info and decides
 * REGULAR or LIGHT type, with the matching prefecture source, from the registration kind. It also
 * takes the seven-and-id credentials and nanaco card fields when those sections exist. The OVO
 * itself is not parcelled, so methods that read mOVO, such as isLightMember and isRegularMember,
 * need an instance built from the OVO. Birthday helpers format birthDay with Japanese-locale
 * patterns from resources and fall back to 0 or an empty string when the date or Context is null.
 */
package jp.co.sellalix.app.model.app.member;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.omni.OmniRequest;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.app.AppModelBase;

import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;

public class MemberInfo extends AppModelBase implements Parcelable {
	/**
	 * nanacoType codes tested by isMobileNanaco and isNetNanaco.
	 */
	private static final String MOBILE_NANACO_CHECK_DIGIT = "01";
	private static final String NET_NANACO_CHECK_DIGIT = "02";
	public String id;
	public String mailaddress;
	public String authaccesskey;
	public String password;
	public String prefecture;
	public String prefectureNo;
	public Date birthDay;
	public String gender;
	public String relationTblUpdateDT;
	public String lastName;
	public String firstName;
	public String authTelno;
	public String loginTwoFactorAuthRequiredFlg;
	public String nanacoNo;
	public String nanacoType;
	public String outsideIdSiteCd;
	public String outsideIdAuthKey;
	public String sevenIdAgreementVer;
	public String nanacoAgreementVer;
	public String sejAgreementVer;
	public String quitReasonDivision;
	public String quitReason;
	public SEJApplication.MemberType type;
	private AppMemberInfoReferOVO mOVO;

	public AppMemberInfoReferOVO getOVO() {
		return mOVO;
	}

	/**
	 * Timestamp.valueOf accepts only the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...] and
	 * throws IllegalArgumentException for anything else.
	 */
	public Timestamp getUpdateTimestamp() {
		return Timestamp.valueOf(relationTblUpdateDT);
	}

	public boolean hasNanacoCard() {
		return InputValidator.isNanacoTwoFactorAuthRequired(nanacoNo, this.getOVO());
	}

	public boolean isMobileNanaco() {
		return MOBILE_NANACO_CHECK_DIGIT.equals(nanacoType);
	}

	public boolean isNetNanaco() {
		return NET_NANACO_CHECK_DIGIT.equals(nanacoType);
	}

	/**
	 * Age in whole years is the year difference, minus one if this year's birthday has not come
	 * yet by month and day. For someone born on day 20 of a month, on day 19 of that month fifteen
	 * years later the difference of 15 drops to 14, so the result is true; on day 20 it stays 15,
	 * so false.
	 */
	public boolean isUnder15year() {
		Calendar current = Calendar.getInstance();
		Calendar dob = Calendar.getInstance();
		dob.setTime(birthDay);

		int age = current.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
		if (current.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
				(current.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && current.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DATE))) {
			age--;
		}
		return age < 15;
	}

	/**
	 * Formats birthDay with the year_format resource pattern and parses the text as an int;
	 * returns 0 when birthDay or context is null.
	 */
	public int getBirthYear(Context context) {
		if (birthDay != null && context != null) {
			return Integer.valueOf(new SimpleDateFormat(context.getString(R.string.year_format), Locale.JAPAN).format(birthDay));
		}
		return 0;
	}

	/**
	 * Same steps as getBirthYear, using the mouth_format pattern.
	 */
	public int getBirthMouth(Context context) {
		if (birthDay != null && context != null) {
			return Integer.valueOf(new SimpleDateFormat(context.getString(R.string.mouth_format), Locale.JAPAN).format(birthDay));
		}
		return 0;
	}

	/**
	 * Same steps as getBirthYear, using the day_format pattern.
	 */
	public int getBirthDay(Context context) {
		if (birthDay != null && context != null) {
			return Integer.valueOf(new SimpleDateFormat(context.getString(R.string.day_format), Locale.JAPAN).format(birthDay));
		}
		return 0;

	}

	/**
	 * Empty only when both parts are null; otherwise last name, a space, then first name.
	 */
	public String getName(){
		if (lastName == null && firstName == null) {
			return "";

		} else {
			return lastName + " " + firstName;
		}
	}

	/**
	 * True only for registration type "4"; isRegularMember tests "0", so any other code makes both
	 * checks false.
	 */
	public boolean isLightMember() {
		return "4".equals(mOVO.getMemberBasicInfo().getMmbrRgstType());
	}

	public boolean isRegularMember() {
		return "0".equals(mOVO.getMemberBasicInfo().getMmbrRgstType());
	}

	public String getBirthday(Context context) {
		if (birthDay != null && context != null) {
			return new SimpleDateFormat(context.getString(R.string.year_mouth_day_date_format1), Locale.JAPAN).format(birthDay);
		}
		return "";
	}

	/**
	 * Maps "male" or "female" to the localized label and stores it; any other value leaves gender
	 * unchanged, and the current gender is returned either way.
	 */
	public String setGender(Context context, String sex) {
		if (sex.equals("male")) {
			gender = context.getString(R.string.gender_male);
		} else if (sex.equals("female")) {
			gender = context.getString(R.string.gender_female);
		}
		return gender;
	}

	/**
	 * Empty instance whose fields stay null until set directly.
	 */
	public MemberInfo() { }

	@Override
	public int describeContents() { return 0; }

	/**
	 * Order must match the Parcel constructor; birthDay and type go through Serializable and the
	 * rest through writeString, while mOVO is not written.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(mailaddress);
		parcel.writeString(authaccesskey);
		parcel.writeString(password);
		parcel.writeString(prefecture);
		parcel.writeString(prefectureNo);
		parcel.writeSerializable(birthDay);
		parcel.writeString(gender);
		parcel.writeString(relationTblUpdateDT);
		parcel.writeString(lastName);
		parcel.writeString(firstName);
		parcel.writeString(authTelno);
		parcel.writeString(loginTwoFactorAuthRequiredFlg);
		parcel.writeString(nanacoNo);
		parcel.writeString(nanacoType);
		parcel.writeString(outsideIdSiteCd);
		parcel.writeString(outsideIdAuthKey);
		parcel.writeString(sevenIdAgreementVer);
		parcel.writeString(nanacoAgreementVer);
		parcel.writeString(sejAgreementVer);
		parcel.writeString(quitReasonDivision);
		parcel.writeString(quitReason);
		parcel.writeSerializable(type);
	}

	public static final Parcelable.Creator<MemberInfo> CREATOR = new Parcelable.Creator<MemberInfo>() {
		@Override
		public MemberInfo createFromParcel(Parcel parcel) {
			return new MemberInfo(parcel);
		}
		@Override
		public MemberInfo[] newArray(int size) { return new MemberInfo[size]; }
	};

	/**
	 * A null ovo yields an instance with every field null.
	 */
	public MemberInfo(AppMemberInfoReferOVO otherCompanyAppInfo) {
		mOVO = otherCompanyAppInfo;

		if (mOVO == null) {
			return;
		}

		if (mOVO.getMemberBasicInfo() != null) {
			mailaddress = mOVO.getMemberBasicInfo().getMailAddress1();
			birthDay = mOVO.getMemberBasicInfo().getBirthday();
			gender = mOVO.getMemberBasicInfo().getSexDivision();
			// Stored as text; getUpdateTimestamp parses it back with Timestamp.valueOf.
			relationTblUpdateDT = mOVO.getMemberBasicInfo().getRelationTblUpdateDT().toString();

			lastName = mOVO.getMemberBasicInfo().getLastName();
			firstName = mOVO.getMemberBasicInfo().getFirstName();
			authTelno = mOVO.getMemberBasicInfo().getAuthTelno();
			loginTwoFactorAuthRequiredFlg = mOVO.getMemberBasicInfo().getLoginTwoFactorAuthRequiredFlg();
		}

		// Omni registration gives REGULAR, with the address prefecture from basic info. SNS
		// registration gives LIGHT, with the residence from the common app info, only when that
		// section exists. Otherwise type and prefecture stay null.
		if (OmniRequest.isOmniRegistration(mOVO)) {
			type = SEJApplication.MemberType.REGULAR;
			prefecture = mOVO.getMemberBasicInfo().getAddressPrefectures();
			prefectureNo = mOVO.getMemberBasicInfo().getAddressCd1();

		} else if (OmniRequest.isSnsRegistration(mOVO)) {
			if (mOVO.getAppCmnInfoMstInfo() != null) {
				type = SEJApplication.MemberType.LIGHT;
				prefecture = mOVO.getAppCmnInfoMstInfo().getResidenceName();
				prefectureNo = mOVO.getAppCmnInfoMstInfo().getResidenceCd();
			}
		}

		if (mOVO.getSevenAndIdMstInfo() != null) {
			id = mOVO.getSevenAndIdMstInfo().getSevenAndId();
			password = mOVO.getSevenAndIdMstInfo().getPassword();
		}

		// Both nanaco fields are null when the OVO has no nanaco master section.
		nanacoNo        = mOVO.getNanacoMstInfo() != null ? mOVO.getNanacoMstInfo().getNanacoNo() : null;
		nanacoType      = mOVO.getNanacoMstInfo() != null ? mOVO.getNanacoMstInfo().getNanacoType() : null;
	}

	/**
	 * Reads in writeToParcel's order; a mismatch shifts values into the wrong fields.
	 */
	protected MemberInfo(Parcel in) {
		id = in.readString();
		mailaddress = in.readString();
		authaccesskey = in.readString();
		password = in.readString();
		prefecture = in.readString();
		prefectureNo = in.readString();
		birthDay = (Date) in.readSerializable();
		gender = in.readString();
		relationTblUpdateDT = in.readString();
		lastName = in.readString();
		firstName = in.readString();
		authTelno = in.readString();
		loginTwoFactorAuthRequiredFlg = in.readString();
		nanacoNo = in.readString();
		nanacoType = in.readString();
		outsideIdSiteCd = in.readString();
		outsideIdAuthKey = in.readString();
		sevenIdAgreementVer = in.readString();
		nanacoAgreementVer = in.readString();
		sejAgreementVer = in.readString();
		quitReasonDivision = in.readString();
		quitReason = in.readString();
		type = (SEJApplication.MemberType) in.readSerializable();
	}
}
