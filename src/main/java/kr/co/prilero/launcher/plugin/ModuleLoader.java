/*
 * Runs a periodic loop that scans the module Target directory for jar files and installs, starts,
 * updates or stops the matching OSGi bundles so the framework follows the files on disk. Each pass
 * fills the static queue _buf from the directory tree and groups the jars by their Module-Sequence
 * manifest header into the ordered map _files. It then drains _files through invokeBundle, which
 * picks an operation from the bundle's state and hands it to managedBundle. Require-Bundle entries
 * are invoked first, recursively, and _mt keeps a pass from repeating an operation. File times are
 * kept in the Module.modified settings, and all static maps are cleared after every pass.
 */
package kr.co.prilero.launcher.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.config.ISettings;
import kr.co.prilero.core.config.JvmProperty;
import kr.co.prilero.core.config.Settings;
import kr.co.prilero.core.control.ComponentService;
import kr.co.prilero.core.log.Log;
import kr.co.prilero.core.util.FileUtils;
import kr.co.prilero.core.util.JarUtils;
import kr.co.prilero.core.util.StringUtils;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class ModuleLoader implements Runnable {

  /**
   * Settings name under which each jar's last processed modification time is stored, keyed by the
   * upper-cased file name.
   */
  private static String _MODULES_MODIFIED_ = "Module.modified";

  private BundleContext _context = null;
  /**
   * Pause between passes in milliseconds. 30*1000 gives 30 seconds unless the interval key of
   * module.config or setInterval replaces it.
   */
  private static long _interval = 30*1000;

  /**
   * Jars waiting to be invoked in the current pass, keyed by upper-cased name. Insertion order is
   * the processing order, so this must stay a LinkedHashMap.
   */
  private static Map<String, File> _files = null;
  /**
   * Every jar found in this pass, keyed like _files but never consumed. Require-Bundle lookups
   * therefore still find jars that were already taken off _files.
   */
  private static Map<String, File> _mngs = null;
  /**
   * Operation last applied to each jar during this pass. managedBundle skips a request equal to
   * the one recorded here.
   */
  private static Map<String, ManagedType> _mt = null;
  /**
   * Files collected by the directory walk before they are grouped by Module-Sequence.
   */
  private static Queue<File> _buf = null;

  /**
   * Set while a pass runs inside run(), so a new pass is not entered while the flag marks one as
   * running.
   */
  private static boolean _ready = false;
  /**
   * Starts true and is set again by every successful bundle operation. The completion message is
   * therefore logged after the first pass and after any later pass that changed a bundle.
   */
  private static boolean _first = true;
  /**
   * Cleared after the first pass, so ComponentService.startAll is called at most once per class
   * load.
   */
  private static boolean _issvc = true;
  private static ISettings _set = null;

  static {

    // The maps and queue are created once per class and shared by all instances. clear() empties
    // them between passes.
    _files = new LinkedHashMap<String, File>();
    _mngs = new LinkedHashMap<String, File>();
    _buf = new LinkedList<File>();
    _mt = new HashMap<String, ManagedType>();

    try {

      ISettings pe = Settings.get("module.config");
      if (pe != null) {
        if (pe.containsKey("interval")) {
          _interval = pe.getInteger("interval");
        }
      }

    } catch (Exception e) {
      // An error while reading module.config is only logged, and the default interval stays in
      // effect.
      Log.error(ModuleLoader.class, "Module.error", e);
    }
  }

  /**
   * The context is kept per instance and used for every getBundle, installBundle and update call.
   * Bundle locations are the upper-cased jar file names.
   */
  public ModuleLoader(BundleContext context) throws IOException {
    _context = context;
  }

  /**
   * Resets all shared state so the next pass rebuilds its file lists and operation history from
   * scratch. It is called from execute's finally block, so it also runs when a pass fails.
   */
  private void clear() {

    _files.clear();
    _mngs.clear();
    _buf.clear();
    _mt.clear();
  }

  /**
   * 배포 도메인 폴더 정보를 읽어 모듈에 대한 처리를 수행합니다.
   * 
   * @throws Exception
   * 
   * <pre>
   * 다음과 같은 단계로 수행합니다.
   * 1. 모듈 갱신 정보 확인
   * 2. 모듈 파일 목록 작성
   * 3. 모듈 상태에 따라 작업 수행
   * 	3.1. 모듈 설치
   *      모듈 가져오기(Import) => 모듈 설치(Install)
   *  3.2. 모듈 시작
   *      모듈 가져오기(Import) => 모듈 시작(Start)
   *  3.3. 모듈 재설치
   *      모듈 갱신(Update)
   * </pre>
   */
  public void execute() throws Exception {

    try {

      // The stored modification times are loaded, or an empty settings object is created on the
      // first run. This happens before validMapper or addManagedInfo reads or writes them.
      _set = Settings.get(ModuleLoader._MODULES_MODIFIED_);

      if (_set == null) {
        _set = Settings.create(ModuleLoader._MODULES_MODIFIED_);
      }

      // 실행경로로 설정된 경로에서 모듈(Jar) 파일 목록을 일시 적재함(FileList).
      this.initModules(ManageEnvironment.getModTargetPath());

      // 일시 적재된 파일 목록에 대해 다음 과정에 대해 처리함.
      this.startModules(1);

      // The times are written only when the whole pass completes without an exception; a failing
      // pass skips this write.
      _set.write();
    } catch (Exception e) {
      Log.error(this, "Module.load.error : ", e);
    } finally {
      this.clear();
    }
  }

  /**
   * 모듈 명을 통해 모듈을 시작(Start)합니다.
   * 
   * @param name String. 모듈 이름
   * @return boolean
   * @throws Exception
   *             모듈 시작 중 오류가 발생한 경우
   */
  public boolean startModule(String name) throws Exception {

    // The name is used as the bundle location, so it must match the upper-cased jar name given to
    // installBundle. An unknown name returns false instead of failing.
    Bundle b = this._context.getBundle(name);
    if (b == null) {
      return false;
    }
    try {
      b.start();
      this.infoLog("started", name, b);
      return true;
    } catch (Exception e) {
      // Any failure is rethrown as a plain Exception whose message carries the cause's message
      // followed by the module name. The cause itself is not attached.
      throw new Exception(String.format("Module.start.fail: %s, ", e.getMessage()) + name);
    }
  }

  /**
   * Drains _buf into groups keyed by Module-Sequence, copies the groups into _files in ascending
   * sequence order, then invokes each jar in that order.
   */
  private void startModules(int level) throws Exception {

    File io = null;
    String ioName = null;
    String moduleSeqStr = null;
    int moduleSeq = 0;
    Manifest mf = null;
    Attributes attr = null;
    // 번들 Import 되기 전 배열로 보관함.
    Map<Integer, Map<String, File>> buffer = new HashMap<Integer, Map<String, File>>();

    // Polling removes each file from the queue, so _buf is empty once grouping finishes.
    while ((io = ModuleLoader._buf.poll()) != null) {

      // manifest 정보를 통해 번들 순서를 추출함.
      mf = JarUtils.getManifest(io);
      attr = mf.getMainAttributes();

      // 파일명(대문자)
      ioName = this.getKeyByFile(io);
      moduleSeqStr = attr.getValue("Module-Sequence");

      // A jar without Module-Sequence gets Integer.MAX_VALUE and is processed after every numbered
      // jar. For example, sequences 2, none and 1 run as 1, then 2, then the unnumbered jar. A
      // non-numeric value makes parseInt throw, which aborts the pass.
      if (StringUtils.isNullOrEmpty(moduleSeqStr)) {
        moduleSeq = Integer.MAX_VALUE;
      } else {
        moduleSeq = Integer.parseInt(moduleSeqStr);
      }
      if (!buffer.containsKey(moduleSeq)) {
        buffer.put(moduleSeq, new HashMap<String, File>());
      }

      // Within one sequence the inner HashMap decides the order. Two files with the same
      // upper-cased name keep only the later one.
      buffer.get(moduleSeq).put(ioName, io);

      Log.debug(this, "Module.file.add: {0}", ioName);

      // Require-Bundle 처리 시 참조할 관리 파일 목록
      ModuleLoader._mngs.put(ioName, io);
    }

    // 일시 적재된 번들을 순차 정렬.
    List<Map.Entry<Integer, Map<String, File>>> result = buffer.entrySet().stream().sorted(Map.Entry.comparingByKey())
        .collect(Collectors.toList());

    // 정렬된 목록을 파일 목록에 구성.
    for (Map.Entry<Integer, Map<String, File>> item : result) {

      Log.debug(this, "Module.file.sequence: {0}", item.getKey());

      // putAll into the LinkedHashMap appends the entries in sorted sequence order. A name already
      // present from a lower sequence keeps its earlier position but takes the new file.
      ModuleLoader._files.putAll(item.getValue());
    } // foreach : item

    // 모듈 정렬 순서에 따라 동기화 처리
    while (this.hasNextFile()) {

      // getNextFile removes the entry it returns, so the loop ends once _files is empty.
      io = this.getNextFile();
      if (io == null) {
        Log.warn(this, "Module.read.fail : No file");
        continue;
      }

      Log.debug(this, "Module.read : {0}", io.getName());

      // invokeBundle catches its own failures, so one broken jar is logged and the remaining jars
      // are still processed.
      this.invokeBundle(io);

    } // while : hasNextFile()
  }

  /**
   * 모듈 명을 통해 모듈을 중지(Stop)합니다.
   * 
   * @param name String. 모듈 이름
   * @return boolean
   * @throws Exception
   *             모듈 중지 중 오류가 발생한 경우
   */
  public boolean stopModule(String name) throws Exception {

    Bundle b = this._context.getBundle(name);

    if (b == null) {
      return false;
    }
    try {
      // The bundle is stopped and then uninstalled through uninstallModule. A successful call
      // therefore leaves no bundle under that name, and the next pass installs the jar afresh.
      b.stop();
      this.infoLog("stoped", name, b);

      // 선중지되지 않는 경우에 대해 Update가 되지 않으므로, 반드시 제거해야 함.
      this.uninstallModule(name);
      return true;
    } catch (Exception e) {
      throw new Exception(String.format("Module.stop.fail: %s, ", e.getMessage()) + name);
    }
  }

  /**
   * 모듈 명을 통해 모듈을 제거(Uninstall)합니다.
   * 
   * @param name String. 모듈 이름
   * @return boolean
   * @throws Exception
   *             모듈 제거 중 오류가 발생한 경우
   */
  private boolean uninstallModule(String name) throws Exception {

    // Looks the bundle up again by name. It returns false when nothing is installed there and true
    // after uninstalling.
    Bundle b = this._context.getBundle(name);
    if (b == null) {
      return false;
    }

    try {
      b.uninstall();
      this.infoLog("uninstall", name, b);
      return true;
    } catch (Exception e) {
      throw new Exception(String.format("Module.uninstall.fail: %s, ", e.getMessage()) + name);
    }
  }

  /**
   * 파일 목록을 가지고 있는지 여부를 점검하는 함수입니다.
   * 
   * @return boolean
   */
  private boolean hasNextFile() {
    if (ModuleLoader._files.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Keys and bundle locations are the bare file name upper-cased, without the directory. Jars with
   * the same name in different subfolders collide, and a.jar and A.JAR share one key.
   */
  String getKeyByFile(File file) {
    return file.getName().toUpperCase();
  }

  void addFile(File file) {

    String name = getKeyByFile(file);

    // The check runs on the upper-cased name, so .jar, .Jar and .JAR all pass. Other files are
    // only logged.
    if (!name.endsWith(".JAR")) {
      Log.info(this, "Module.file.ignore: Only the .jar extension is managed. {0}", name);
      return;
    }

    ModuleLoader._buf.offer(file);

    Log.debug(this, "Module.file.addCache: {0}", name);
  }

  boolean containsFile(File file) {
    return ModuleLoader._files.containsKey(getKeyByFile(file));
  }

  boolean containsFile(String key) {
    return ModuleLoader._files.containsKey(key.toUpperCase());
  }

  boolean validMapper(File io, Bundle ob) {

    String ioName = this.getKeyByFile(io);

    // Returns true only when the file on disk is newer than the time recorded for it. For example,
    // a stored 1000 and a lastModified of 2000 give true, while equal times give false.
    long v = ModuleLoader._set.getLong(ioName);
    long dv = io.lastModified();
    boolean r = dv > v;

    Date prev = new Date(v);
    Date newv = new Date(dv);

    if (r) {
      Log.info(this, "Module.check.time.last : {0} => PrevTime({1}), NewTime({2}), Result({3})", io.getName(), prev,
          newv, r ? "Valid" : "Invalid");
    } else {
      Log.debug(this, "Module.check.time.last : {0} => PrevTime({1}), NewTime({2}), Result({3})", io.getName(), prev,
          newv, r ? "Valid" : "Invalid");
    }

    return r;
  }

  int sizeFile() {
    return ModuleLoader._files.size();
  }

  /**
   * Returns the entry for the key and removes it from _files, so a jar fetched here is not
   * processed again in this pass.
   */
  File getFile(String key) {

    String name = key.toUpperCase();
    if (!ModuleLoader._files.containsKey(name)) {
      return null;
    }
    File ret = ModuleLoader._files.get(name);
    ModuleLoader._files.remove(name);
    return ret;
  }

  /**
   * Looks in _mngs, which is never consumed, so dependencies are found even after their own turn
   * in _files has passed. It returns null for a jar not found in the Target tree.
   */
  File getManagedFile(String key) {
    return ModuleLoader._mngs.get(key.toUpperCase());
  }

  /**
   * Takes the first entry in insertion order, which holds the lowest remaining Module-Sequence,
   * and removes it. The caller checks hasNextFile first.
   */
  File getNextFile() {

    File ret = null;
    Iterator<File> iterator = ModuleLoader._files.values().iterator();

    if (iterator.hasNext()) {
      ret = iterator.next();
    }

    ModuleLoader._files.remove(getKeyByFile(ret));

    Log.debug(this, "Module.file.nextCache: {0}", ret.getName());

    return ret;
  }

  /**
   * Invokes each jar named in a Require-Bundle header before the caller installs or starts its own
   * bundle. It returns false for a missing header or one with no parsable entries.
   */
  private boolean requireInitBundles(String rb, ManagedType type) throws IOException, BundleException {

    if (rb == null) {
      return false;
    }

    List<String> requireBundles = this.getHeaderBundles(rb);

    if (requireBundles == null || requireBundles.size() == 0) {
      return false;
    }

    String ioName = null;
    for (String item : requireBundles) {
      ioName = item.toUpperCase();
      // Entries naming the core jar are skipped. The core jar name is JvmProperty.getCoreName()
      // plus .jar, compared case-insensitively.
      if (ioName.equals(new StringBuilder(String.valueOf(JvmProperty.getCoreName())).append(".jar").toString()
          .toUpperCase())) {
        continue;
      }
      // Dependencies are invoked recursively through invokeBundle. A name missing from _mngs
      // yields null, which invokeBundle ignores.
      this.invokeBundle(this.getManagedFile(ioName));
    }
    return true;
  }

  /**
   * jar 파일의 정보를 확인하여, 설치된 모듈이 없는 경우 Install 처리를 하고, 있는 경우 번들 상태에 따라 Install, Start, Update,
   * Stop 처리를 합니다. 더불어, Fragment-Host 존재 여부에 따라 Start 처리를 수행할 수 있습니다.
   * 
   * @param io
   * @throws IOException
   */
  private void invokeBundle(File io) throws IOException {

    // A null file, such as an unknown dependency passed from requireInitBundles, is ignored.
    if (io == null) {
      return;
    }

    String ioName = this.getKeyByFile(io);
    String fragmentHost = null;
    Bundle b = null;

    try {

      // An existing bundle is found by its location, which is the upper-cased file name used at
      // install time.
      b = this._context.getBundle(ioName);

      if (b == null) {

        Log.debug(this, "Module.invoke.install: Current => {0}, Fragment => {1}", ioName, fragmentHost);

        // A new jar is installed and then started unless its manifest declares Fragment-Host. OSGi
        // fragments attach to a host and cannot be started on their own.
        b = this.managedBundle(io, ManagedType.INSTALL);

        fragmentHost = b.getHeaders().get("Fragment-Host");

        if (StringUtils.isNullOrEmpty(fragmentHost)) {
          this.managedBundle(io, ManagedType.START);
        }
      } else {

        fragmentHost = b.getHeaders().get("Fragment-Host");

        Log.debug(this, "Module.invoke.upsert: Current => {0}, Fragment => {1}, State => {2}", ioName,
            StringUtils.isNullOrEmpty(fragmentHost) ? "N/A" : fragmentHost, ModuleState.toString(b.getState()));

        // The operation follows the bundle state. An active bundle is updated only if its jar is
        // newer, installed or starting bundles are started, stopping ones are stopped and
        // uninstalled ones are reinstalled. Any other state is only logged.
        switch (b.getState()) {
          case Bundle.ACTIVE:
            if (StringUtils.isNullOrEmpty(fragmentHost)) {
              this.managedBundle(io, ManagedType.UPDATE);
            }
            break;
          // Resolved is the resting state of an attached fragment. A fragment there therefore gets
          // UPDATE, which applies only a newer jar, instead of START.
          case Bundle.RESOLVED:
            // update for Fragment
            if (StringUtils.isNullOrEmpty(fragmentHost)) {
              this.managedBundle(io, ManagedType.START);
            } else {
              this.managedBundle(io, ManagedType.UPDATE);
            }
            break;
          case Bundle.INSTALLED:
          case Bundle.STARTING:
            if (StringUtils.isNullOrEmpty(fragmentHost)) {
              this.managedBundle(io, ManagedType.START);
            }
            break;
          case Bundle.STOPPING:
            this.managedBundle(io, ManagedType.STOP);
            break;
          case Bundle.UNINSTALLED:
            this.managedBundle(io, ManagedType.INSTALL);
            break;
          default:
            this.infoLog(new StringBuilder().append("Module.state.wait<").append(this.getState(b)).append("> ...")
                .toString(), ioName, b);
            break;
        }
      }
    } catch (Exception e) {
      Log.error(this, new StringBuilder().append("Module.update.fail: ").append(ioName).toString(), e);
    }
  }

  /**
   * Applies one operation to the jar's bundle and returns that bundle. It returns null when the
   * same operation was already recorded for the jar this pass, or when the operation throws. Each
   * successful operation records its type in _mt and the file time in _set, and sets _first.
   */
  private Bundle managedBundle(File io, ManagedType type) throws BundleException, IOException {

    String ioName = this.getKeyByFile(io);

    // Keeps an operation from being applied twice to a jar in one pass, for instance when the jar
    // is reached both as a dependency and in its own turn.
    if (this.isAlreadyManagedType(ioName, type)) {
      return null;
    }

    Manifest mf = JarUtils.getManifest(io);
    Attributes mv = mf.getMainAttributes();

    Log.debug(this, "Module.manage: {0}, {1}", type.toString(), ioName);

    // install, update 시 파일 stream 활용
    String logBuf = null;
    // The stream is opened for every type, though only install and update read it. The finally
    // block closes it on every path, including the returns inside the switch.
    InputStream is = new FileInputStream(io);
    Bundle utb, itb, stb, tdb, sob, bundle = null;

    try {

      switch (type) {
        case UNINSTALL:
          utb = this._context.getBundle(ioName);
          utb.uninstall();
          this.addManagedInfo(io, type);
          logBuf = new StringBuilder().append("<").append(mv.getValue("Module-Type")).append(", ")
              .append(mv.getValue("Module-Version")).append(">").toString();
          this.infoLog(new StringBuilder().append("uninstalled").append(logBuf).toString(), ioName, utb);
          _first = true;
          return utb;
        case INSTALL:
          // Require-Bundle을 확인하고 필요한 번들을 먼저 처리함.
          this.infoLog(new StringBuilder().append(ioName).append(".import.require").toString(), mv.getValue(
              "Require-Bundle"), null);
          this.requireInitBundles(mv.getValue("Require-Bundle"), type);
          // Dependencies are handled before installBundle, so their bundles exist when this one is
          // installed. The location is the upper-cased file name.
          itb = this._context.installBundle(ioName, is);
          this.addManagedInfo(io, type);
          logBuf = new StringBuilder().append("<").append(mv.getValue("Module-Type")).append(", ")
              .append(mv.getValue("Module-Version")).append(">").toString();
          this.infoLog(new StringBuilder().append("installed").append(logBuf).toString(), ioName, itb);
          _first = true;
          return itb;
        case START:
          // Require-Bundle을 확인하고 필요한 번들을 먼저 처리함.
          stb = this._context.getBundle(ioName);
          Dictionary<String, String> stbh = stb.getHeaders();
          this.infoLog(new StringBuilder().append(ioName).append(".import.require").toString(), stbh
              .get("Require-Bundle"), null);
          this.requireInitBundles(stbh.get("Require-Bundle"), type);
          // A jar that became newer while its bundle was only installed or resolved is loaded first.
          if (this.validMapper(io, stb)) {
            // Updating from the stream before start means a jar replaced while its bundle sat
            // installed or resolved is started with the new content. A copy of the jar now on disk
            // goes to the backup folder.
            stb.update(is);
            this.backupModuleFiles(io);
          }
          stb.start();
          this.addManagedInfo(io, type);
          logBuf = new StringBuilder().append("<").append(mv.getValue("Module-Type")).append(", ")
              .append(mv.getValue("Module-Version")).append(">").toString();
          this.infoLog(new StringBuilder().append("started").append(logBuf).toString(), ioName, stb);
          _first = true;
          return stb;
        case UPDATE:
          tdb = this._context.getBundle(ioName);
          // Update 경우에 대해서 Checking
          if (!this.validMapper(io, tdb)) {
            // An unchanged jar returns the bundle without updating or recording anything.
            return tdb;
          }
          tdb.update(is);
          this.addManagedInfo(io, type);
          logBuf = new StringBuilder().append("<").append(mv.getValue("Module-Type")).append(", ")
              .append(mv.getValue("Module-Version")).append(">").toString();
          // The backup copies the new jar only after the update has succeeded.
          this.backupModuleFiles(io);
          this.infoLog(new StringBuilder().append("updated").append(logBuf).toString(), ioName, tdb);
          _first = true;
          bundle = tdb;
          break;
        case STOP:
          sob = this._context.getBundle(ioName);
          sob.stop();
          this.addManagedInfo(io, type);
          logBuf = new StringBuilder().append("<").append(mv.getValue("Module-Type")).append(", ")
              .append(mv.getValue("Module-Version")).append(">").toString();
          this.infoLog(new StringBuilder().append("stopped").append(logBuf).toString(), ioName, sob);
          _first = true;
          return sob;
        default:
          break;
      }
    } catch (Exception e) {
      Log.error(this, new StringBuilder().append("Module.managed.fail: ").append(ioName).toString(), e);
    } finally {
      if (is != null) {
        is.close();
      }
    }

    // Only the UPDATE path reaches here holding a bundle. The other types return inside the
    // switch, and a failure reaches here with null.
    return bundle;
  }

  /**
   * Compares the request with the last operation recorded for this name in the current pass. For
   * example, INSTALL recorded and START requested gives false, so an install followed by a start
   * still works.
   */
  private boolean isAlreadyManagedType(String ioName, ManagedType type) {

    ManagedType ot = ModuleLoader._mt.get(ioName);

    boolean ret = ot != null && ot.equals(type);

    if (ret) {
      Log.info(this, "Module.check.history: Current => {0}, Type => {1}, Result => {2}", ioName, type.toString(),
          "Valid");
    } else {
      Log.debug(this, "Module.check.history: Current => {0}, Type => {1}, Result => {2}", ioName, type.toString(),
          "Invalid");
    }
    return ret;
  }

  private void addManagedInfo(File io, ManagedType type) {

    String ioName = this.getKeyByFile(io);
    ModuleLoader._mt.put(ioName, type);
    // Recording lastModified makes validMapper return false for this file until the file changes
    // on disk again.
    ModuleLoader._set.set(ioName, io.lastModified());
  }

  /**
   * Turns a Require-Bundle header into jar file names of the form name_version.jar. For example,
   * a.b;bundle-version="1.0", c.d yields a.b_1.0.jar, while c.d has no second part and is logged
   * and skipped.
   */
  private List<String> getHeaderBundles(String rb) {

    if (rb == null || rb.trim().length() == 0) {
      return null;
    }

    String[] entries = rb.trim().split(",");
    String[] parts = null;
    List<String> ret = new ArrayList<String>();

    for (String item : entries) {

      parts = item.trim().split(";");

      // { Bundle-Id, Bundle-Version }
      if (parts.length != 2) {
        Log.warn(this, "Module.require.fail: Config Value => {0}", item);
        continue;
      }
      // The second part is cut at '=' and its quotes are removed, so any attribute name is
      // accepted there; its value becomes the version suffix.
      ret.add(new StringBuilder().append(parts[0]).append("_").append(parts[1].split("=")[1].replace("\"", ""))
          .append(".jar").toString());
    }

    return ret;
  }

  /**
   * 번들의 상태정보를 문자열로 가져옵니다.
   * 
   * @param b
   * @return String
   */
  private String getState(Bundle b) {

    switch (b.getState()) {
      case Bundle.ACTIVE:
        return "Active";
      case Bundle.INSTALLED:
        return "Installed";
      case Bundle.RESOLVED:
        return "Resolved";
      case Bundle.UNINSTALLED:
        return "Uninstalled";
      case Bundle.STARTING:
        return "Starting";
      case Bundle.STOPPING:
        return "Stopping";
      default:
        return "Undefined";
    }
  }

  /**
   * 모듈을 위한 백업 처리를 수행합니다.
   * 
   * @param targetFile
   */
  private void backupModuleFiles(File targetFile) {

    File backFile = null;

    try {

      // The yyyyMMddHHmmss timestamp names the copy, and its first six characters, the year and
      // month, name the backup subfolder.
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
      String today = format.format(System.currentTimeMillis());
      String tomon = today.substring(0, 6);
      String backDir = new StringBuilder().append(ManageEnvironment.getModBackupPath()).append("/").append(tomon)
          .toString();

      File backDirs = new File(backDir);

      if (!backDirs.isDirectory()) {
        backDirs.mkdirs();
      }

      backFile = new File(new StringBuilder().append(backDir).append("/").append(targetFile.getName()).append("_")
          .append(today).toString());

      FileUtils.copyFile(targetFile, backFile);
    } catch (Exception e) {
      Log.warn(this, "Module.backup.fail: {0} => {1}, {2}", targetFile.getAbsolutePath(),
          backFile.getAbsolutePath(), e.getMessage());
    }
  }

  /**
   * 지정된 모듈 Target Path에 대해 번들 목록을 추출합니다.
   * 
   * @param path String. 모듈 경로(Target 설정값)
   * @throws Exception
   */
  private void initModules(String path) throws Exception {

    // Walks the tree recursively. Every readable, non-hidden file goes to addFile, which keeps
    // only jars, so jars in subfolders are processed like top-level ones.
    File file = new File(path);

    Log.debug(this, "Module.file.read.path: {0}", file.getAbsolutePath());

    for (File item : file.listFiles()) {
      if (item.isDirectory()) {
        this.initModules(new StringBuilder().append(path).append("/").append(item.getName()).toString());
      } else if (!item.isHidden() && item.canRead()) {
        this.addFile(item);
      } else {
        // owner, program... 확인하지 않음.
        Log.debug(this, "Module.file.read.access: Hidden or NotRead. {0}", file.getAbsolutePath());
      }
    }

    Log.debug(this, "Module.file.read.size: {0}", sizeFile());
  }

  @Override
  public void run() {

    // With module management disabled the thread returns at once, without running any pass or
    // calling startAll.
    boolean usableManage = ComponentService.isModuleManagement();

    if (!usableManage) {
      Log.warn(this, "Module.manage : usable => false");
      return;
    }

    // Tries to delete the org.eclipse.osgi directory under the Launcher config path, and logs only
    // when the deletion reports success.
    String rtPath = new StringBuilder().append(FrameEnvironment.getConfigPath()).append("/Launcher/org.eclipse.osgi")
        .toString();

    File rtDir = new File(rtPath);

    if (rtDir.isDirectory()) {
      if (rtDir.delete()) {
        Log.info(this, "Module.manage.cleaned");
      }
    }

    Log.info(this, "Module.started");

    // The loop ends when the thread is interrupted, for example by Activator.stop. An interrupt
    // that arrives during the sleep ends it through the catch below.
    while (!Thread.currentThread().isInterrupted()) {
      Log.debug(this, "Module.processing");
      // _ready brackets each pass, so a new pass is never entered while the flag marks one as
      // running.
      if (!_ready) {
        _ready = true;
        try {
          this.execute();
          if (_first) {
            _first = false;
            Log.info(ModuleLoader.class, "Module.manage.complete");
          }
          // After the first pass, ComponentService.startAll is called once, and only if module
          // management is still enabled at that point.
          if (_issvc) {
            _issvc = false;
            if (ComponentService.isModuleManagement()) {
              ComponentService.startAll();
            }
          }
        } catch (Exception e) {
          Log.error(this, "Module.manage.fail", e);
        }
        _ready = false;
      }
      Log.debug(this, "Module.wait ... {0}/ms", ModuleLoader.getInterval());
      try {
        // The interval is read again on every turn, so a value set through setInterval takes
        // effect from the next wait.
        TimeUnit.MILLISECONDS.sleep(ModuleLoader.getInterval());
      } catch (InterruptedException e) {
        break;
      }
    }

    Log.info(this, "Module.ended");
  }

  public static long getInterval() {
    return ModuleLoader._interval;
  }

  /**
   * Changes the static interval shared by all loaders; the value is read as milliseconds.
   */
  public static void setInterval(long v) {
    ModuleLoader._interval = v;
  }

  /**
   * When a bundle is given, the log line adds its version and last-modified time; otherwise it
   * shows only the message and name.
   */
  private void infoLog(String m, String n, Bundle b) {
    if (b == null) {
      Log.info(this, "Module.{0} => {1}", m, n);
    } else {
      Log.info(this, "Module.{0}-{1} => {2}, {3}", m, b.getVersion(), n, b.getLastModified());
    }
  }

  @Override
  public void finalize() {

  }
}
