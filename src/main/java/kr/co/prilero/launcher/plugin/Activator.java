package kr.co.prilero.launcher.plugin;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * 
 * 모듈에 대한 Activator 정보를 관리하는 Class입니다. </BR>
 * 
 * 활성화 시 모듈 로더를 기동하고, 비활성화 시 중지합니다.</BR>
 * 
 *
 */
public class Activator implements BundleActivator {

	/**
	 * 플러그인 번들 Context
	 */
	private static BundleContext _context;
	
	/**
	 * Set in start and interrupted in stop, so stop assumes start has already run on this
	 * instance.
	 */
	private Thread _mloader;
	
	static BundleContext getContext() {
		return _context;
	}

	/**
	 * 플러그인이 활성화 되었을 경우, 처리되는 활성화 이벤트입니다.</BR>
	 * 모듈 관리자 기동
	 * 	
	 * @param bundleContext 모듈의 정보를 조회, 변경시 사용됩니다.(설치, 적용, 제거 및 시작, 중지)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		_context = bundleContext;
		_mloader = new Thread(new ModuleLoader(_context));
		_mloader.start();
	}

	/**
	 * 플러그인이 비활성화 되었을 경우, 처리되는 비활성화 이벤트입니다.</BR>
	 * 
	 * 모듈 로더 중지 및 Context 정보를 메모리 해제합니다.</BR>
	 * 
	 * @param bundleContext 모듈의 정보를 조회, 변경시 사용됩니다.(설치, 적용, 제거 및 시작, 중지)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		// Interrupting ends the loader's polling loop at its next sleep or loop check. Stop does
		// not wait for the thread to finish.
		_mloader.interrupt();
		_context = null;
	}

}
