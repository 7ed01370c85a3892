package sinm.oc.mz.exception;

/**
 * Package Name    : sinm.oc.mz.exception
 * FileName        : MbaasBrariLixException.java
 * Description     : 서비스코드, 오류코드 선언
 */
public class MbaasBrariLixException extends MbaasAppException {
 	
    /**  서비스 코드 */
	public static enum Code {
		/** 로그인 - 로그인 여부 체크 */
		SEVEN_SPOT_LOGIN_REQUIRED,

		/** WIFI 접속여부 체크 */
		SEVEN_SPOT_WIFI_CONNECTION_REQUIRED,
		
		/** 인증 오류: 인증에 실패했습니다. */
		AUTHENTICATION_FAILED,
		
		/** 서비스 실행 오류 */
		SERVICE_EXEC_ERROR,
		
		/** 통신 서비스 사용 불가 */
		CONNECTION_SERVICE_UNAVAILABLE,
		
		/** 통신 접속 실패 */
		CONNECTION_FAILED,
		
	}

	    
    /**
     * Keep this fixed; changing it, or renaming a Code constant, breaks reading back previously
     * serialized instances.
     */
    private static final long serialVersionUID = -3314882692813096171L;
    
    /** 오류 코드 */
    private Code errCD;
    
    /**
     * 생성자.
     * @param errCD - 오류 코드
     */
    public MbaasBrariLixException(Code errCD) {
    	// Passes a null cause, so every path sets the code in the two-argument constructor.
    	this(null, errCD);
    }
    
    /**
     * 에러 코드를 반환한다.
     */
    public Code getCode() {
    	return errCD;
    }
    
    /**
     * 생성자.
     * @param cause - 원인이 된 예외
     * @param errCD - 오류 코드
     */
    public MbaasBrariLixException(Throwable cause, Code errCD) {
        super(cause);
        // The code is never checked for null, so getCode can return null.
        this.errCD = errCD;
    }
}
