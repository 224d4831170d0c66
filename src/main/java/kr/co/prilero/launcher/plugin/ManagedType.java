package kr.co.prilero.launcher.plugin;

/**
 * 
 * 모듈에 대한 관리 타입을 정의한 열거형 목록입니다. </BR>
 * 
 * 각 이름별 특징은 다음과 같습니다.</BR>
 * <ul>
 * <li>UNINSTALL : 선택한 모듈을 삭제합니다.(삭제 및 재배포시 사용)</li>
 * <li>INSTALL : 배포된 파일을 분석하여, 설치(Install) 모드로 상태로 변경합니다.</li>
 * <li>START : 배포된 파일을 분석하여, 시작(Start) 모드로 상태로 변경합니다.</li>
 * <li>UPDATE : 배포된 파일을 분석하여, 갱신(Update) 모드로 상태로 변경합니다.</li>
 * <li>STOP : 선택된 모듈을 중지합니다.(중지 및 재배포)</li>
 * </ul>
 *
 */
public enum ManagedType {
	
	/**
	 * Recorded per file as the last action taken in a pass. The same action for the same file is
	 * skipped until the pass ends.
	 */
	UNINSTALL,
	INSTALL,
	START,
	UPDATE,
	STOP

}
