/*
 * Builds the module directories from FrameEnvironment: the Lib and Target folders sit under the
 * home path, and the MOD, Backup and Temp folders sit under the temp path.
 */
package kr.co.prilero.launcher.plugin;

import kr.co.prilero.core.FrameEnvironment;

public class ManageEnvironment {
	
	public final static String PlugInPath = "/Lib";
	public final static String ModTargetPath = "/Target";	
	public final static String ModManagePath = "/MOD";
	public final static String ModBackupPath = "/Backup";
	public final static String ModTempPath = "/Temp";
	
	
	public static String getPluginPath() {
		return FrameEnvironment.getHomePath() + ManageEnvironment.PlugInPath;
	}
	
	public static String getModTargetPath() {
		// Each getter appends a segment to another getter's result. With a home path H this gives
		// H/Lib/Target, and with a temp path T it gives T/MOD/Backup and T/MOD/Temp.
		return getPluginPath() + ManageEnvironment.ModTargetPath;
	}
	
	public static String getModManagePath() {
		return FrameEnvironment.getTempPath() +ManageEnvironment.ModManagePath;
	}
	
	public static String getModBackupPath() {
		return getModManagePath() + ManageEnvironment.ModBackupPath;
	}
	
	public static String getModTempPath() {
		return getModManagePath() + ManageEnvironment.ModTempPath;
	}
	
	
}
