/*
 * Wraps one linked account's Dropbox file system to save and load whole files as byte arrays, and
 * reports results to registered DropboxListener objects. fireOnConnect with DBX_CONNECT_OK must
 * come first, because it sets up the file system. Until then the public save, load, info and
 * delete calls return false, null or nothing. saveFile and loadFile each start a thread that takes
 * the shared lock, does the blocking file work, then fires onLoad on that same thread. Files
 * opened through openFile are closed with closeFile in finally blocks.
 */
package com.brilavex.ralsario.dropbox;

import android.util.Log;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class Dropbox {

  public final static String LOG_TAG = Dropbox.class.getSimpleName();

  /**
   * The 1x codes go to onConnect and the 2x codes go to onLoad; fireOnConnect acts only on
   * DBX_CONNECT_OK and forwards any other value unchanged.
   */
  public final static int DBX_NONE            = 0;         /* inactive */
  /* flags */
  public final static int DBX_CONNECT_INIT            = 10;      /* send connection */
  public final static int DBX_CONNECT_ERROR           = 11;      /* connect error */
  public final static int DBX_CONNECT_OK              = 12;         /* connect ok */
  /* Load */
  public final static int DBX_LOAD_CACHE              = 20;         /* load cached */
  public final static int DBX_LOAD_FRESH              = 21;         /* load fresh */
  public final static int DBX_LOAD_ERROR              = 22;         /* error */

  protected DbxAccountManager mDbxAcctMgr;
  /**
   * Null until initFileSystem succeeds; getFileSystem returns it, and the public methods treat
   * null as not connected.
   */
  protected DbxFileSystem dbxFs;

  /**
   * Static, so the load and save tasks of all Dropbox instances run one at a time.
   */
  static ReentrantLock lock = new ReentrantLock();

  private Vector listeners = new Vector();

  public Dropbox(DbxAccountManager accntMgr) {
    super();
    mDbxAcctMgr = accntMgr;


  }

  /**
   * If the account is not authorized, the error is only logged and dbxFs keeps its earlier value,
   * which is null on first use.
   */
  public void initFileSystem() {
    try {
      dbxFs = DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount());
    } catch (DbxException.Unauthorized auth_err) {
      Log.w(LOG_TAG, "initFileSystem", auth_err);
    }
  }

  public void fireOnConnect(int state) {
    // The file system is set up before listeners hear DBX_CONNECT_OK, so a listener may call
    // saveFile or loadFile from onConnect. Listeners run in registration order on the caller's
    // thread.
    if (state == DBX_CONNECT_OK) {
      initFileSystem();
    }
    for (int i = 0; i < listeners.size(); i++) {
      DropboxListener l = (DropboxListener) listeners.elementAt(i);
      l.onConnect(this, state);
    }
  }

  /**
   * Runs inside SaveFileTask while it holds the lock: the bytes go to the local copy first, then
   * syncNowAndWait blocks until the sync is done. A DbxException from either step is logged and
   * swallowed, so the task still reports DBX_LOAD_CACHE.
   */
  protected void syncSaveFile(String fq_fname, byte[] data) {
    try {
      /* async-writes to local file */
      asyncSaveFile(fq_fname, data);

      /* sync local file with remote */
      dbxFs.syncNowAndWait();
    } catch (DbxException dbx_err) {
      Log.w(LOG_TAG, "syncSaveFile: " + fq_fname, dbx_err);
    }
  }

  public DbxFileInfo getInfo(String fq_fname) {
    return (getInfo(new DbxPath(fq_fname)));
  }

  /**
   * Returns null when not connected or when getFileInfo throws; openFile reads that null as no
   * file at the path.
   */
  public DbxFileInfo getInfo(DbxPath path) {
    DbxFileInfo info = null;
    DbxFileSystem dbxFs;

    dbxFs = getFileSystem();
    if (dbxFs == null)
      return (null);

    try {
      info = dbxFs.getFileInfo(path);
    } catch (DbxException dbx_err) {
    }

    return (info);
  }

  public void deleteFile(String fq_fname) throws DbxException {
    deleteFile(new DbxPath(fq_fname));
  }

  public void deleteFile(DbxPath path) throws DbxException {
    DbxFileSystem dbxFs;

    dbxFs = getFileSystem();
    if (dbxFs == null)
      return;

    dbxFs.delete(path);
  }

  protected DbxFile openFile(DbxPath path) throws DbxException {
    return (openFile(path, false));
  }

  /**
   * Not connected gives null; an existing file is opened; a missing file is created only when
   * create is true, and otherwise null is returned. The caller owns the returned handle and must
   * close it.
   */
  protected DbxFile openFile(DbxPath path, boolean create) 
      throws DbxException {
    DbxFile file;
    DbxFileInfo info;
    DbxFileSystem dbxFs;

    file = null;

    dbxFs = getFileSystem();
    if (dbxFs == null)
      return (file);

    info = getInfo(path);
    if (info != null || create) {
      if (info == null) {
        file = dbxFs.create(path);
      } else {
        file = dbxFs.open(path);
      }
    }

    return (file);
  }

  public void closeFile(DbxPath path, DbxFile file) throws DbxException {

    file.close();

  }

  protected void asyncSaveFile(String fq_fname, byte[] data) 
      throws DbxException {
    asyncSaveFile(new DbxPath(fq_fname), data);
  }

  /**
   * Creates the file when it is missing; the finally block closes the handle even when the write
   * fails with an IOException, which is only logged.
   */
  protected void asyncSaveFile(DbxPath path, byte[] data) 
      throws DbxException {
    DbxFile file;

    file = openFile(path, true);

    try {
      FileOutputStream out = file.getWriteStream();
      out.write(data);
      out.close();
    } catch (IOException io_err) {
      Log.w(LOG_TAG, "asyncSaveFile", io_err);
    } finally {
      closeFile(path, file);
    }
  }

  public boolean saveFile(String fq_fname, String str) {
    return (saveFile(fq_fname, str.getBytes()));
  }

  public boolean saveFile(String fq_fname, byte[] data) {
    DbxFileSystem dbxFs;

    dbxFs = getFileSystem();
    if (dbxFs == null)
      return (false);

    // True means only that the task thread started; the outcome arrives later through onLoad with
    // DBX_LOAD_CACHE.
    new SaveFileTask(this, fq_fname, data);

    return (true);
  }



  public boolean isCached(String fq_fname) throws DbxException {
    return (isCached(new DbxPath(fq_fname)));
  }

  /**
   * True only when the local copy is both cached and the latest version. A path with no file is
   * not cached.
   */
  public boolean isCached(DbxPath path) throws DbxException {

    DbxFileSystem dbxFs;
    DbxFile file;

    dbxFs = getFileSystem();
    if (dbxFs == null)
      return (false);

    boolean ret = false;
    file = openFile(path);
    if (file == null)
      return (ret);
    try {

      if (file.getSyncStatus().isCached && file.getSyncStatus().isLatest)
        ret = true;
      else
        ret = false;


    } finally {

      closeFile(path, file);

    }

    return (ret);
  }

  protected byte[] syncLoadFile(String fq_fname) throws DbxException {
    return (syncLoadFile(new DbxPath(fq_fname)));
  }

  /**
   * Returns null if the path has no file or reading fails with an IOException.
   */
  protected byte[] syncLoadFile(DbxPath path) 
      throws DbxException {
    byte data[];
    DbxFile file;

    data = null;
    file = openFile(path);
    if (file == null)
      return (data);
    try {
      FileInputStream in = file.getReadStream();
      data = new byte[in.available()];
      in.read(data);
      in.close();
    } catch (IOException io_err) {
      Log.w(LOG_TAG, "asyncSaveFile", io_err);
    } finally {
      closeFile(path, file);
    }
    return (data);
  }

  public boolean loadFile(String fq_fname) {
    DbxFileSystem dbxFs;

    dbxFs = getFileSystem();
    if (dbxFs == null)
      return (false);

    new LoadFileTask(this, fq_fname);

    return (true);
  }

  /**
   * Called from the task threads, so listeners run off the UI thread.
   */
  public void fireOnLoad(String fq_fname, byte data[], int state) {

    for (int i = 0; i < listeners.size(); i++) {
      DropboxListener l = (DropboxListener) listeners.elementAt(i);
      l.onLoad(this, fq_fname, data, state);
    }


  }


  public DbxFileSystem getFileSystem() {
    return dbxFs;
  }

  public void addListener(DropboxListener l) {
    if (!listeners.contains(l))
      listeners.add(l);
  }

  public void removeListener(DropboxListener l) {
    listeners.remove(l);
  }

  /**
   * The constructor starts the thread, so constructing the task is the whole call.
   */
  public class LoadFileTask extends Thread {

    protected Dropbox box;
    protected DbxFileSystem dbxFs;
    protected String path;

    public LoadFileTask(Dropbox box, String path) {
      this.box = box;
      this.path = path;
      this.start();
    }

    public void run() {

      try {

        // The lock covers only the read; it is released before fireOnLoad, so listeners never run
        // while holding it.
        lock.lock();
        byte[] data = null;

        try {

          data = syncLoadFile(path);

        } finally {
          lock.unlock();
        }

        // Data may be null when the path has no file or the read hit an IOException.
        fireOnLoad(path, data, DBX_LOAD_FRESH);

      } catch (DbxException dbx_err) {
        // A DbxException from opening or closing the file ends in DBX_LOAD_ERROR with null data.
        Log.w(LOG_TAG, "LoadFileTask: " + path, dbx_err);
        fireOnLoad(path, null, DBX_LOAD_ERROR);
      }

    }

  }

  public class SaveFileTask extends Thread {

    protected Dropbox box;
    protected String path;
    protected byte data[];

    public SaveFileTask(Dropbox box, String path, byte[] data) {
      this.box = box;
      this.path = path;
      this.data = data;
      this.start();
    }

    public void run() {

      lock.lock();
      try {

        syncSaveFile(path, data);

      } finally {
        lock.unlock();
      }

      // Fires after the lock is released, with the data that was passed in, even when the sync
      // failed, because syncSaveFile swallows DbxException.
      fireOnLoad(path, data, DBX_LOAD_CACHE);
    }

  }

}
