/*
 * Wraps one xUtils DbManager over a local SQLite database and keeps its tables in step with files
 * on disk: date rows, download records, drawing works, the file rows that group works into pages,
 * and each work's audio, text and drawing-tool rows. Callers reach it through getInstance() and
 * must call init() once before any query, because every method goes through dbUtils. A file row
 * holds a page count, a cover and a last work id, and inserting or deleting a work updates them.
 * Deleting a work's last page removes the file row too. Most methods print and swallow
 * DbException, then return null, -1 or the id they were given.
 */
package com.wellatro.huasheng.db;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.download.DownloadInfo;
import com.wellatro.huasheng.network.download.DownloadState;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Conts;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.JsonHelper;
import com.wellatro.huasheng.utils.Md5Hash;
import com.wellatro.huasheng.utils.UmengCount;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.utils.VeDate;
import com.wellatro.huasheng.view.huashengview.SpeakDrawPath;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 数据库操作管理
 */
public class MyDbManager {

    /**
     * Created lazily by getInstance(); methods reach the database only through this object's
     * dbUtils.
     */
    public static MyDbManager instance;
    /**
     * Database settings built in init(); they are kept here after dbUtils has been opened from
     * them.
     */
    public DbManager.DaoConfig daoConfig;
    /**
     * Null until init() runs, so any other method called earlier fails with a
     * NullPointerException.
     */
    public DbManager dbUtils;

    /**
     * Creates the single manager on the first call and returns that same object on every later
     * call; it does not call init().
     */
    public static MyDbManager getInstance() {
        if (instance == null) {
            instance = new MyDbManager();
        }
        return instance;
    }

    private MyDbManager() {

    }

    /**
     * Opens huasheng.db under Conts.DB_PATH at schema version 3 and stores the handle in dbUtils.
     * Call it once at startup before any other method.
     */
    public void init() {
        daoConfig = new DbManager.DaoConfig()
                // 设置数据库的名编
                .setDbName("huasheng.db")
                .setDbDir(new File(Conts.DB_PATH))
                        // 设置数据库的版本号
                .setDbVersion(3)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    // On a version change the listener only writes a log line and runs no
                    // migration, so table changes must match the entity classes.
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        Util.setLog("MyDbManager", "DbUpgrade");
                    }
                });
        dbUtils = x.getDb(daoConfig);

    }

    /**
     * 创建日期表
     *
     * @param date
     */
    public void insertDateTable(String date) {
        try {
            // The lookup by date keeps the table to one row per date; calling again with a date
            // already stored writes nothing.
            DateTable info = dbUtils.selector(DateTable.class).where("date", "=", date).findFirst();
            if (info == null) {
                DateTable dateTable = new DateTable();
                dateTable.setDate(date);
                saveDb(dateTable);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除日期
     *
     * @param id
     */
    public void deleteDateTable(int id) {
        try {
            // Deletes by primary key; an id that matches no row deletes nothing and raises no
            // error.
            dbUtils.delete(DateTable.class, WhereBuilder.b("id", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入推送信息
     *
     * @param url
     */
    public void insterDownLoadInfoFromPush(String url, String label, String md5) {
        try {
            // Deduplicates on url, so a second push for the same url leaves the first record as it
            // is, including its label and md5.
            DownloadInfo existingInfo = getInstance().dbUtils.selector(DownloadInfo.class).where("url", "=", url).findFirst();
            if (existingInfo == null) {
                existingInfo = new DownloadInfo();
                existingInfo.setUrl(url);
                existingInfo.setLabel(label);
                // The type comes from the text between the first and second dot of the label:
                // "song.mp3" gives "mp3", but "a.b.mp3" gives "b". A label without a dot makes the
                // split return one element, and index 1 throws ArrayIndexOutOfBoundsException,
                // which the DbException catch does not handle.
                existingInfo.setFileType(FileUtil.getFileType(label.split("\\.")[1]));
                existingInfo.setTime(VeDate.getStringDateShortmm());
                existingInfo.setFileSavePath(Conts.DOWNLOAD_DIR + label);
                // A pushed entry starts STOPPED with autoResume set, to be saved under
                // DOWNLOAD_DIR plus the label; this method itself starts no download.
                existingInfo.setState(DownloadState.STOPPED);
                existingInfo.setMd5(md5);
                existingInfo.setAutoResume(true);
                dbUtils.save(existingInfo);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入本地文件信息
     *
     * @param url
     */
    public DownloadInfo insterDownLoadInfoFromLoacal(String url) {
        // Returns the stored record when one already has this save path, else a new FINISHED
        // record built from the file; null after a DbException.
        DownloadInfo existingInfo = null;
        try {
            existingInfo = getInstance().dbUtils.selector(DownloadInfo.class).where("fileSavePath", "=", url).findFirst();
            if (existingInfo == null) {
                File file = new File(url);
                existingInfo = new DownloadInfo();
                existingInfo.setFileSavePath(url);
                existingInfo.setState(DownloadState.FINISHED);
                existingInfo.setFileLength(file.length());
                // The type is taken after the last dot of the file name.
                String fileName = file.getName();
                // With no dot, lastIndexOf gives -1, so the substring starts at 0 and the whole
                // name is used as the type, e.g. "README" gives "README".
                existingInfo.setFileType(FileUtil.getFileType(fileName.substring(fileName.lastIndexOf('.') + 1)));
                existingInfo.setLabel(file.getName());
                existingInfo.setTime(VeDate.getDateToString(file.lastModified()));
                // Reads the whole file to compute its MD5, so the cost grows with file size and is
                // paid only the first time a path is registered.
                existingInfo.setMd5(Md5Hash.calculateMD5(file));
                existingInfo.setAutoResume(true);
                dbUtils.save(existingInfo);
            }
        } catch (DbException e) {
            e.printStackTrace();
            existingInfo = null;
        }
        return existingInfo;

    }

    /**
     * Deletes the row matching this record; the file at its save path stays on disk.
     */
    public void deleteDownloadInfo(DownloadInfo existingInfo) {
        try {
            dbUtils.delete(existingInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建作品表
     *
     * @param fid
     * @param photoPath 可以为null 没有相片
     * @return
     */
    public int insertWorkTable(String fid, String ddate, String time, String photoPath, String finishPath, String cover,
                               String key, String type, long beginTime, int rX, int rY, int rWidth, int rHeight) {
        // -1 is returned when a DbException occurs. fid is parsed as an int, so it must be
        // numeric; "-1" means the work has no file row yet. Any other text throws
        // NumberFormatException, which this catch does not handle.
        int wid = -1;
        try {
            List<WorkTable> workTables = null;
            if (Integer.parseInt(fid) != -1) {
                // xUtils orderBy with true sorts by id descending, so index 0 is the newest
                // existing work of this file and the last index the oldest.
                workTables = dbUtils.selector(WorkTable.class).where("fid", "=", fid).orderBy("id", true).findAll();
            }
            WorkTable workTable = new WorkTable();
            workTable.setFid(fid);//fileId
            workTable.setDdate(ddate);//日期
            workTable.setPhotoPath(photoPath); //照片
            workTable.setCover(cover);//封面
            workTable.setFinishPath(finishPath);//作品路径
            workTable.setOperationKey(key);//操作区key
            workTable.setBeginTime(beginTime);
            workTable.setRealX(rX);
            workTable.setRealY(rY);
            workTable.setRealHeight(rHeight);
            workTable.setRealWidth(rWidth);
            FileTable fileTable = null;
            //每个fileTable都有_-1作品 new的状态，插入workTable数据此项要过滤
            if (Integer.parseInt(fid) != -1) {
                fileTable = dbUtils.selector(FileTable.class).where("id", "=", fid).findFirst();
            }
            // With an existing file row the page count becomes the number of earlier works plus
            // one (three works give "4") and the file takes the new cover. Otherwise a fresh file
            // row with one page is created and the work is re-pointed at its id.
            if (fileTable != null) {
                //文件表存在，修改，不存在，插入
                fileTable.setPageNum("" + (workTables.size() + 1));
                fileTable.setCover(workTable.getCover());
                dbUtils.update(fileTable);
            } else {
                String tid = insertFileTable(workTable.getCover(), "1", time, type, ddate);
                workTable.setFid(tid);
            }

            if (workTables != null && workTables.size() > 0) {
                workTables.add(workTable);
                // The loop walks from the end of the list back to index 0 while i counts up from
                // 1. For earlier ids 9, 7, 5 the list becomes [9, 7, 5, new], and the orders come
                // out as new=1, 5=2, 7=3, 9=4. saveOrUpdate inserts the new work and rewrites each
                // earlier one.
                for (int i = 1, j = workTables.size() - 1; j >= 0; j--, i++) {//倒序编号，新作品排第一
                    WorkTable workTable2 = workTables.get(j);
                    workTable2.setOrder(i + "");
                    dbUtils.saveOrUpdate(workTable2);
                }
            } else {
                workTable.setOrder("1");
                //第一个
                saveDb(workTable);
            }
            // The new row's id is found again by its cover path, so the cover must be unique among
            // works or another work's id is returned.
            WorkTable finalWorkTable = dbUtils.selector(WorkTable.class).where("cover", "=", cover).findFirst();
            wid = finalWorkTable.getId();

            if (fileTable == null) {
                // Only a file row created just now needs its last work id set. That call also
                // copies the work's cover into the file row again.
                updateFileTableLastWid(workTable.getFid(), "" + wid);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return wid;
    }

    /**
     * 更新 workTable数据
     *
     * @param wid     --null 不更新
     * @param ddate   --null 不更新
     * @param time
     * @param picPath --null 不更新
     * @param key
     */
    public int updateWorkTableWhereId(String fid, String wid, String ddate, String time, String picPath, String finishPath, String cover,
                                      String key, String type, long beginTime, int rX, int rY, int rWidth, int rHeight) {
        // Falls back to insertWorkTable when wid matches no row, so callers can use it for both
        // new and existing works. wid must be numeric, or parseInt throws outside the catch.
        int curWid = -1;
        try {
            WorkTable workTable = dbUtils.selector(WorkTable.class).where("id", "=", Integer.parseInt(wid)).findFirst();
            if (workTable == null) {
                curWid = insertWorkTable(fid, ddate, time, picPath, finishPath, cover, key, type, beginTime, rX, rY, rWidth, rHeight);
                return curWid;
            }

            if (ddate != null) {
                workTable.setDdate(ddate);
            }
            if (time != null) {
                workTable.setTime(time);
            }
            if (finishPath != null) {
                // The old finished image is deleted before the new path is stored, so a caller
                // must not pass the path it already holds, or that file is lost.
                FileUtil.deleteFile(workTable.getFinishPath());
                workTable.setFinishPath(finishPath);
            }

            // The old photo is deleted only when a different path arrives, so passing the same
            // path keeps the file.
            if (picPath != null && !picPath.equals(workTable.getPhotoPath())) {
                if (workTable.getPhotoPath() != null) {
                    FileUtil.deleteFile(workTable.getPhotoPath());
                }
                workTable.setPhotoPath(picPath);

            }
            if (cover != null) {
                FileUtil.deleteFile(workTable.getCover());
                workTable.setCover(cover);
                //修改封面
                if (workTable.getOrder().equals("1")) {
                    insertOrUpdateFileTable(workTable.getFid(), workTable.getCover(), null, null, 0, null, type, ddate);
                }

            }
            if (key != null) {
                if (workTable.getOperationKey() != null) {
                    // The previous operation key is evicted from the app cache before the new one
                    // replaces it, so one work never leaves two cached entries.
                    BaseApplication.aCache.remove(workTable.getOperationKey());
                }
                workTable.setOperationKey(key);
            }
            dbUtils.update(workTable);

            curWid = workTable.getId();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return curWid;
    }

    /**
     * 获取FileTable表的封面
     *
     * @param fileID
     * @return
     * @throws DbException
     */
    public String getFIleTableCover(int fileID) throws DbException {
        // Returns null when no file row has this id; query failures are thrown to the caller
        // instead of being logged.
        String cover = null;
        FileTable fileTable = dbUtils.selector(FileTable.class).where("id", "=", fileID).findFirst();
        if (fileTable == null) {
            return cover;
        }
        return fileTable.getCover();
    }


    /**
     * //填加上传后的DocCode到FileTable表
     *
     * @param fileId
     * @param DocCode
     */
    public void addDocCodeToFileTable(int fileId, String DocCode) {
        try {
            // The row must exist. A missing id leaves fileTable null, and the NullPointerException
            // that follows is not caught here.
            FileTable fileTable = dbUtils.selector(FileTable.class).where("id", "=", fileId).findFirst();
            fileTable.setDocCode(DocCode);
            dbUtils.update(fileTable);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * //根据fileid获取DocCode
     *
     * @param fileId
     */
    public String getDocCodeToFileTable(int fileId) {
        FileTable fileTable = null;
        try {
            // Returns null for a missing file row; otherwise the stored doc code, which may itself
            // be null if none was ever added.
            fileTable = dbUtils.selector(FileTable.class).where("id", "=", fileId).findFirst();
            if (fileTable == null) {
                return null;
            }
            dbUtils.update(fileTable);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return fileTable.getDocCode();
    }

    /**
     * //填加上传后的key到WorkTable表
     *
     * @param workId
     * @param photoKey
     */
    public void addPhotoKeyToWorkTable(int workId, String photoKey) {
        try {
            // Like the doc-code setter, this expects the work row to exist; a missing id ends in
            // an uncaught NullPointerException.
            WorkTable workTable = dbUtils.selector(WorkTable.class).where("id", "=", workId).findFirst();
            workTable.setPhotoKey(photoKey);
            dbUtils.update(workTable);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 填加上传后的key到WorkTable 表
     *
     * @param workId
     * @param finishKey
     */
    public void addFinishKeyToWorkTable(int workId, String finishKey) {
        try {
            // Same lookup-and-update pattern as addPhotoKeyToWorkTable, writing the finish key
            // instead of the photo key.
            WorkTable workTable = dbUtils.selector(WorkTable.class).where("id", "=", workId).findFirst();
            workTable.setFinishKey(finishKey);
            dbUtils.update(workTable);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建第一个本的file表
     *
     * @param cover   --不能为空
     * @param pageNum --不能为空
     * @param time
     * @return
     */
    public String insertFileTable(String cover, String pageNum, String time, String type, String ddate) {
        // A new file row always starts with zero reads and upload false.
        FileTable fileTable = new FileTable();
        fileTable.setCover(cover);
        fileTable.setPageNum(pageNum);//页码
        fileTable.setTime(time);
        fileTable.setReadNum(0);
        fileTable.setUpload(false);
        fileTable.setType(type);
        fileTable.setDdate(ddate);
        saveDb(fileTable);
        String fileId = null;
        try {
            // The id is recovered by looking the row up again by cover, so two files with the same
            // cover path would both get the first one's id. Returns null if the lookup fails.
            fileTable = dbUtils.selector(FileTable.class).where("cover", "=", cover).findFirst();
            fileId = "" + fileTable.getId();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return fileId;
    }

    //插入或者更新


    /**
     * 更新或者插入fileTbale
     * --fileId为null或查不到时插入，否则更新非null的字段
     *
     * @param fileId
     * @param cover
     * @param pageNum
     * @param time
     * @param readNum
     * @param title
     * @return
     */
    public String insertOrUpdateFileTable(String fileId, String cover, String pageNum, String time, int readNum, String title, String type, String ddate) {
        String fileid = null;
        try {
            // A null id or an id with no row inserts through insertFileTable, which needs a
            // non-null cover and page number. A present id updates only the non-null fields.
            if (fileId == null) {
                //insert
                fileid = insertFileTable(cover, pageNum, time, type, ddate);
            } else {
                FileTable fileTable = dbUtils.selector(FileTable.class).where("id", "=", Integer.parseInt(fileId)).findFirst();
                if (fileTable == null) {
                    //insert
                    fileid = insertFileTable(cover, pageNum, time, type, ddate);
                } else {
                    //update
                    if (cover != null) {
                        fileTable.setCover(cover);
                    }

                    if (pageNum != null) {
                        fileTable.setPageNum(pageNum);
                    }
                    if (time != null) {
                        fileTable.setTime(time);
                    }
                    // readNum uses -1, not null, as "keep the current value"; any other number, 0
                    // included, is written.
                    if (readNum != -1) {
                        fileTable.setReadNum(readNum);
                    }
                    if (title != null) {
                        fileTable.setTitle(title);
                    }
                    // An existing date is never overwritten, so the first date given to a file
                    // stays with it.
                    if (ddate != null && fileTable.getDdate() == null) {//没有日期时才补上ddate
                        fileTable.setDdate(ddate);
                    }
                    // Every update clears the upload flag, so any edit marks the file as needing
                    // upload again.
                    fileTable.setUpload(false);
                    dbUtils.update(fileTable);
                    fileid = "" + fileTable.getId();
                }

            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return fileid;
    }

    //如果有关联的文件，则更新阅读数量，没有则不然不执行操作
    public void updateReadNum(String shareId, int num) {
        try {
            // shareId is matched against the doc_code column; no matching file means nothing is
            // written.
            FileTable fileTable = getInstance().dbUtils.selector(FileTable.class).where("doc_code", "=", shareId).findFirst();
            if (fileTable != null) {
                // num -1 counts one more read, e.g. 4 becomes 5; any other value replaces the
                // count, so 10 sets it to exactly 10.
                if (num == -1) {
                    fileTable.setReadNum(fileTable.getReadNum() + 1);
                } else {
                    fileTable.setReadNum(num);
                }
                dbUtils.update(fileTable);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新最后的wid
     *
     * @param fileId
     * @param wid
     */
    public void updateFileTableLastWid(String fileId, String wid) {
        try {
            // Both ids are parsed as ints, so both must be numeric strings. The work is loaded so
            // the file's cover can follow the work that becomes its last one.
            FileTable fileTable = dbUtils.selector(FileTable.class).where("id", "=", Integer.parseInt(fileId)).findFirst();
            WorkTable workTable = dbUtils.selector(WorkTable.class).where("id", "=", Integer.parseInt(wid)).findFirst();
            if (fileTable != null) {
                if (wid != null) {
                    fileTable.setLastWid(wid);
                    if (workTable != null) {
                        fileTable.setCover(workTable.getCover());
                    }
                }
            }
            dbUtils.update(fileTable);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the file's works in query order and stops at the first one that has any audio row;
     * false if none has one or the query fails.
     */
    public boolean getFileTableHaveAudioOrNot(int fileId) {
        boolean hasAudio = false;
        try {
            List<WorkTable> workTables = dbUtils.selector(WorkTable.class).where("fid", "=", fileId).findAll();
            for (WorkTable workTable : workTables) {
                AudioTable audioTable = dbUtils.selector(AudioTable.class).where("wid", "=", workTable.getId()).findFirst();
                if (audioTable != null) {
                    hasAudio = true;
                    break;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return hasAudio;
    }

    /**
     * The array has one slot per work of the file, filled in query order with each cover decoded
     * at full size. BitmapFactory leaves a slot null when a cover cannot be decoded. An empty
     * array is returned if the query fails.
     */
    public Bitmap[] getFileAllBitmap(int fileId) {
        Bitmap[] bitmaps = new Bitmap[0];
        try {
            List<WorkTable> workTables = dbUtils.selector(WorkTable.class).where("fid", "=", fileId).findAll();
            bitmaps = new Bitmap[workTables.size()];
            int i = 0;
            for (WorkTable workTable : workTables) {
                bitmaps[i] = BitmapFactory.decodeFile(workTable.getCover());
                i++;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bitmaps;
    }

    /**
     * 插入音频表
     *
     * @param path
     * @param wid
     * @param x
     * @param y
     * @param beginTime 可为null
     * @param order
     */
    public void insertAudioTable(String path, int wid, String x, String y, String beginTime, String duration, String order) {
        // The only caller shown is updateOrInsertAudioTable, once no row of the work has this
        // path; beginTime may be null. A save failure is only logged by saveDb.
        AudioTable audioTable = new AudioTable();
        audioTable.setPath(path);
        audioTable.setWid(wid);
        audioTable.setX(x);
        audioTable.setY(y);
        audioTable.setBeginTime(beginTime);
        audioTable.setDuration(duration);
        audioTable.setWid(wid);
        audioTable.setOrder(order);
        saveDb(audioTable);
    }

    /**
     * 返回所有的日期
     *
     * @return
     */
    public List<DateTable> selectDateTable() {
        // Dates come newest first (descending). The result is null when the query fails.
        List<DateTable> dateTables = null;
        try {
            dateTables = dbUtils.selector(DateTable.class).orderBy("date", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dateTables;
    }

    /**
     * 更改fileTable表的信息
     *
     * @param isUpload
     * @param shareLInk
     * @param filId
     */
    public void changeFileWorkUpload(boolean isUpload, String shareLInk, int filId, String qrLink) {
        try {
            // Upload state, share link and QR link are written together. Passing null links clears
            // the stored ones.
            FileTable fileTable = dbUtils.selector(FileTable.class).where("id", "=", filId).findFirst();
            if (fileTable != null) {
                fileTable.setUpload(isUpload);
                fileTable.setShareLInk(shareLInk);
                fileTable.setQrLink(qrLink);
            }
            dbUtils.update(fileTable);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改作品标题
     *
     * @param title
     * @param fileId
     */
    public void addFileWorkTitle(String title, int fileId) {
        try {
            FileTable fileTable = dbUtils.selector(FileTable.class).where("id", "=", fileId).findFirst();
            if (fileTable != null) {
                // A write happens only when the title actually changes or none was stored. For
                // stored "Trip" and new "Trip" nothing is written and no analytics event is sent.
                if (TextUtils.isEmpty(fileTable.getTitle()) || !fileTable.getTitle().equals(title)) {
                    fileTable.setTitle(title);
                    UmengCount.umengOnEvent("work_share_page", "一般事件", "修改标题");
                    dbUtils.update(fileTable);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改音频
     *
     * @param path
     * @param wid
     * @param x
     * @param y
     * @param beginTime
     * @param order
     */
    public void updateOrInsertAudioTable(String path, int wid, String x, String y, String beginTime, String duration, String order) {
        // The path is the key that identifies a recording within a work; a null path does nothing
        // at all.
        if (path != null) {
            try {
                List<AudioTable> audioTables = dbUtils.selector(AudioTable.class).where("wid", "=", wid).findAll();
                if (audioTables != null && audioTables.size() > 0) {
                    int i = 0;
                    for (; i < audioTables.size(); i++) {
                        // Only the first row with an equal path is updated, and only with the
                        // non-null arguments; wid 0 leaves the wid as it is.
                        if (path.equals(audioTables.get(i).getPath())) {

                            if (wid != 0) {
                                audioTables.get(i).setWid(wid);
                            }
                            if (x != null) {
                                audioTables.get(i).setX(x);
                            }
                            if (y != null) {
                                audioTables.get(i).setY(y);
                            }
                            if (beginTime != null) {
                                audioTables.get(i).setBeginTime(beginTime);
                            }
                            if (duration != null) {
                                audioTables.get(i).setDuration(duration);
                            }
                            if (order != null) {
                                audioTables.get(i).setOrder(order);
                            }
                            dbUtils.update(audioTables.get(i));
                            break;
                        }
                    }
                    //未找到相同的path
                    if (i == audioTables.size()) {
                        insertAudioTable(path, wid, x, y, beginTime, duration, order);
                    }

                } else {
                    //插入
                    insertAudioTable(path, wid, x, y, beginTime, duration, order);
                }
            } catch (DbException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 删除音频
     *
     * @param path
     * @param wid
     */
    public void deleteAudioTable(String path, String wid) {
        try {
            // wid is passed as text and compared with the wid column. Only the first row whose
            // path equals the argument is removed, and its audio file is deleted after the row.
            List<AudioTable> audioTables = dbUtils.selector(AudioTable.class).where("wid", "=", wid).findAll();
            if (audioTables != null && audioTables.size() != 0) {
                for (AudioTable audioTable : audioTables) {
                    if (audioTable.getPath().equals(path)) {
                        dbUtils.delete(audioTable);
                        FileUtil.deleteFile(audioTable.getPath());
                        break;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 过滤标签tags--
     *
     * @param lists
     * @param date1
     * @return
     */
    public List<WorkTable> fillterWork(List<String> lists, String date1) {
        // Returns null when no tags are given, as well as when the query fails.
        WhereBuilder where = null;
        if (lists != null && lists.size() > 0) {
            where = WhereBuilder.b("ddate", "=", date1);
            int temp = 0;
            for (String tag2 : lists) {
                if (temp == 0) {
                    where.and("tid", "LIKE", "%," + tag2 + ",%");
                } else {
                    where.or("ddate", "=", date1).and("tid", "LIKE", "%," + tag2 + ",%");
                }
                temp++;
            }
        } else {
            return null;
        }
        try {
            // Matching works come back sorted by time, descending.
            return dbUtils.selector(WorkTable.class).where(where).orderBy("time", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteFileTable(int fileId) {
        FileTable fileTable = null;
        try {
            // The file row is read before its works are removed, because deleting the last work
            // through deleteWork also deletes the file row.
            fileTable = dbUtils.selector(FileTable.class).where("id", "=", fileId).findFirst();
            List<WorkTable> workTables = dbUtils.selector(WorkTable.class).where("fid", "=", fileId).findAll();
            if (workTables != null && workTables.size() > 0) {
                for (WorkTable workTable : workTables) {
                    // Each deleteWork lowers the page count by one. When the count reaches zero it
                    // calls back into this method, which then finds no works left and deletes the
                    // cover and file row. This outer call then runs its own cover and row deletion
                    // on the copy it read first.
                    deleteWork(workTable.getId());//删除最后一张时会连同fileTable一起删除
                }
            }
            if (fileTable != null) {
                FileUtil.deleteFile(fileTable.getCover());
                dbUtils.delete(fileTable);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public String getSpeakFileAudioDuration(String lastId) {
        // Null or empty ids give "0''" straight away, without a query; the id must otherwise be
        // numeric.
        if (TextUtils.isEmpty(lastId)) {
            return "0''";
        }
        String duration = "0''";
        try {
            WorkTable workTable = dbUtils.selector(WorkTable.class).where("id", "=", Integer.parseInt(lastId)).findFirst();
            if (workTable != null) {
                duration = getSpeakAudioDuration(workTable);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * @param workTable
     * @return
     * @throws DbException
     */
    public String getSpeakAudioDuration(WorkTable workTable) throws DbException {
        String duration = "0''";
        // Only the first audio row of the work is read. Its duration text is parsed as a long,
        // narrowed to int and formatted by Util.formatVoiceSecond. A missing row or empty duration
        // keeps "0''".
        AudioTable audioTable = dbUtils.selector(AudioTable.class).where("wid", "=", workTable.getId()).findFirst();
        if (audioTable != null && !TextUtils.isEmpty(audioTable.duration)) {
            duration = Util.formatVoiceSecond((int) Long.parseLong(audioTable.duration));
        }
        return duration;
    }

    /**
     * Removes a work with all its files and child rows, then corrects the owning file row. The
     * order matters: the file row is updated last, because its last work id and page count depend
     * on what has just been removed.
     */
    public void deleteWork(int wid) {


        try {

            List<WorkTable> workTableList = dbUtils.selector(WorkTable.class).where("id", "=", wid).findAll();
            if (workTableList != null && workTableList.size() != 0) {
                // 删除作品及其文件
                for (WorkTable workTable : workTableList) {
                    // The cover, the cached operation key, the finished image and the photo are
                    // all cleared before the row itself is deleted.
                    FileUtil.deleteFile(workTable.getCover());
                    if (workTable.getOperationKey() != null) {
                        BaseApplication.aCache.remove(workTable.getOperationKey());
                    }
                    if (workTable.getFinishPath() != null) {
                        FileUtil.deleteFile(workTable.getFinishPath());
                    }
                    if (workTable.getPhotoPath() != null) {
                        FileUtil.deleteFile(workTable.getPhotoPath());
                    }
                    dbUtils.delete(workTable);
                }
                List<AudioTable> audioTables = dbUtils.selector(AudioTable.class).where("wid", "=", wid).findAll();
                if (audioTables != null && audioTables.size() > 0) {
                    for (AudioTable audioTable : audioTables) {
                        FileUtil.deleteFile(audioTable.getPath());
                        dbUtils.delete(audioTable);
                    }
                }
                // Text and drawing-tool rows carry the work id, so deleting by wid clears every
                // annotation of the work in one statement.
                dbUtils.delete(LinkTextTable.class, WhereBuilder.b("wid", "=", wid));
                dbUtils.delete(DrawToolTable.class, WhereBuilder.b("wid", "=", wid));
                //fileTable	--lastWid改变
                FileTable fileTable = dbUtils.selector(FileTable.class).where("id", "=", workTableList.get(0).fid).findFirst();
                // If the deleted work was the file's last work, another remaining work becomes
                // last, and the row is reloaded so the page-count change below starts from the
                // stored state.
                if (fileTable.getLastWid().equals("" + wid)) {
                    changeFileTableLastWid(fileTable.getId(), wid);
                    fileTable = dbUtils.selector(FileTable.class).where("id", "=", fileTable.getId()).findFirst();
                }
                //--pagNum--
                int pageNum = Integer.parseInt(fileTable.getPageNum());
                // The page count drops by one, e.g. "3" becomes "2" and is saved. From "1" it
                // would reach 0, so the whole file row is deleted instead of being updated.
                fileTable.setPageNum((pageNum - 1) + "");
                //pageNum==0delete
                if (pageNum - 1 == 0) {
                    deleteFileTable(Integer.parseInt(workTableList.get(0).fid));
                } else {
                    dbUtils.update(fileTable);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the first work the unordered query returns as the new last work; a file with no works
     * left is not changed.
     */
    private void changeFileTableLastWid(int fileId, int wid) {
        try {
            List<WorkTable> workTables = dbUtils.selector(WorkTable.class).where("fid", "=", fileId).findAll();
            if (workTables != null && workTables.size() != 0) {
                FileTable fileTable = dbUtils.selector(FileTable.class).where("id", "=", fileId).findFirst();
                fileTable.setLastWid(workTables.get(0).getId() + "");
                dbUtils.update(fileTable);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存作品封面到相册
     *
     * @param wid
     */
    public void saveLoacl(int wid) {
        // Copies the work's cover into the photo directory; a missing work or a null cover does
        // nothing.
        try {
            WorkTable workTable = dbUtils.selector(WorkTable.class).where("id", "=", wid).findFirst();
            String path = null;
            if (workTable != null && workTable.getCover() != null) {
                path = workTable.getCover();
                saveLoacl(path);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存到相册
     *
     * @param path
     */
    public void saveLoacl(String path) {
        // mkdirs makes sure the target folder exists before copying. The millisecond timestamp in
        // the name keeps repeated saves from overwriting each other, e.g.
        // huasheng_save_1700000000000.jpg. The name always ends in .jpg whatever the source
        // format.
        File destDir = new File(Conts.UPLOAD_PIC_DIR);
        destDir.mkdirs();
        String destFile = Conts.UPLOAD_PIC_DIR + "/huasheng_save_" + System.currentTimeMillis() + ".jpg";
        FileUtil.copyFile(path, destFile);

        // The media scan makes the copy visible in the gallery; without it the file would exist
        // but not be listed there.
        FileUtil.scanFile(BaseApplication.getApplication(), destFile);
    }

    /**
     * 清空dateTabler空数据
     */
    public void clearNullDate() {
        // Removes every date row that no work uses any more. A failed lookup for one date is
        // logged, and the loop goes on with the next date.
        List<DateTable> dateTables = MyDbManager.getInstance().selectDateTable();
        WorkTable workTable = null;
        for (DateTable dateTable : dateTables) {
            try {
                workTable = dbUtils.selector(WorkTable.class).where("ddate", "=", dateTable.getDate()).findFirst();
                if (workTable == null) {
                    dbUtils.delete(dateTable);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 插入文本表
     *
     * @param content
     * @param x
     * @param y
     * @param wid
     * @param order
     */
    public int insertLinkTextTable(String content, String x, String y, String wid, String width, String height, String beginTime, String order) throws DbException {
        // Null arguments simply leave the field unset. The new row's id is returned, and query
        // failures are thrown to the caller.
        LinkTextTable linkTextTable = new LinkTextTable();
        if (content != null) {
            linkTextTable.setContent(content);
        }
        if (x != null) {
            linkTextTable.setX(x);
        }
        if (y != null) {
            linkTextTable.setY(y);
        }
        if (wid != null) {
            linkTextTable.setWid(wid);
        }
        if (width != null) {
            linkTextTable.setWidth(width);
        }
        if (height != null) {
            linkTextTable.setHeight(height);
        }

        if (beginTime != null) {
            linkTextTable.setBeginTime(beginTime);
        }

        if (order != null) {
            linkTextTable.setOrder(order);
        }
        saveDb(linkTextTable);
        //查询新创建的文本表
        linkTextTable = dbUtils.selector(LinkTextTable.class).orderBy("id", true).findFirst();

        return linkTextTable.getId();
    }

    /**
     * 更新文本
     *
     * @param id
     * @param content
     * @param wid
     * @param x
     * @param y
     * @param order
     * @return
     */
    public int updateOrInsertLinkTextTable(int id, String content, String wid, String x, String y, String width, String height, String beginTime, String order) {
        // id 0, or an id with no row, inserts a new text row and returns its id. Otherwise the row
        // is updated and the same id is returned. After a DbException the input id comes back
        // unchanged.
        LinkTextTable linkTextTable = null;
        try {
            if (id != 0) {
                linkTextTable = dbUtils.selector(LinkTextTable.class).where("id", "=", id).findFirst();
                if (linkTextTable != null) {
                    // Both Java null and the literal text "null" count as "no value", so fields
                    // coming from string-converted nulls are not overwritten.
                    if (wid != null && !wid.equals("null")) {
                        linkTextTable.setWid(wid);
                    }
                    if (x != null && !x.equals("null")) {
                        linkTextTable.setX(x);
                    }
                    if (y != null && !y.endsWith("null")) {
                        linkTextTable.setY(y);
                    }
                    if (content != null && !content.equals("null")) {
                        linkTextTable.setContent(content);
                    }

                    if (width != null && !width.equals("null")) {
                        linkTextTable.setWidth(width);
                    }
                    if (height != null && !height.equals("null")) {
                        linkTextTable.setHeight(height);
                    }

                    if (beginTime != null && !beginTime.equals("null")) {
                        linkTextTable.setBeginTime(beginTime);
                    }

                    if (order != null && !order.equals("null")) {
                        linkTextTable.setOrder(order);
                    }
                    dbUtils.update(linkTextTable);
                } else {
                    id = insertLinkTextTable(content, x, y, wid, width, height, beginTime, order);
                }

            } else {
                id = insertLinkTextTable(content, x, y, wid, width, height, beginTime, order);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 根据id---
     *
     * @param id
     */
    public void deleteLinkTextTable(int id) {
        // id 0 stands for "never saved" and is skipped; a missing row is ignored.
        LinkTextTable linkTextTable;
        try {
            if (id != 0) {
                linkTextTable = dbUtils.selector(LinkTextTable.class).where("id", "=", id).findFirst();
                if (linkTextTable != null) {
                    dbUtils.delete(linkTextTable);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建DrawTool表
     *
     * @param wid
     * @param type
     * @param x
     * @param y
     * @param paintSize
     * @param paintColor
     * @param drawStepKey Paint to Handler
     * @param order
     * @return
     */
    public int insertDrawTool(String wid, String type, String x, String y, int[] Coordinate,
                              String paintSize, String paintColor, String drawStepKey, String order, long beginTime, Bitmap drawBitmap) throws DbException {
        // When Coordinate is given it must hold at least four values, in the order start x, start
        // y, end x, end y. Without it the four point fields stay unset.
        DrawToolTable drawToolTable = new DrawToolTable();
        drawToolTable.setWid(wid);
        drawToolTable.setToolType(type);
        if (Coordinate != null) {
            drawToolTable.setsX("" + Coordinate[0]);
            drawToolTable.setsY("" + Coordinate[1]);
            drawToolTable.seteX("" + Coordinate[2]);
            drawToolTable.seteY("" + Coordinate[3]);
        }
        drawToolTable.setX(x);
        drawToolTable.setY(y);
        drawToolTable.setPaintSize(paintSize);
        drawToolTable.setPaintColor(paintColor);
        drawToolTable.setDrawStepInfo(drawStepKey);
        drawToolTable.setOrder(order);
        drawToolTable.setBeginTime(beginTime);
        if (drawBitmap != null) {
            // The drawing bitmap is stored inline in the row as Base64 text from BitmapUtil, so
            // large bitmaps make large rows.
            String base64String = BitmapUtil.bitmap2Base64(drawBitmap);
            drawToolTable.setBase64Str(base64String);
        }
        saveDb(drawToolTable);
        // Like insertLinkTextTable, the id is read from the highest-id row, taken to be the one
        // just saved.
        drawToolTable = dbUtils.selector(DrawToolTable.class).orderBy("id", true).findFirst();
        return drawToolTable.getId();
    }

    /**
     * 插入或者更新
     *
     * @param dId
     * @param wid
     * @param type
     * @param x
     * @param y
     * @param Coordinate 两点的xy--{sx,sy,ex,ey}
     * @param paintSize
     * @param paintColor
     * @param drawStepKey Paint to Handler
     * @param order
     * @return
     */
    public int updateOrInsertDrawToolTable(int dId, String wid, String type, String x, String y, int[] Coordinate,
                                           String paintSize, String paintColor, String drawStepKey, String order, long beginTime, Bitmap drawBitmap) {
        try {
            // dId 0 inserts and returns the new id. Otherwise the row is updated, or left alone if
            // missing, and dId is returned unchanged; a failed insert also returns 0.
            if (dId == 0) {
                int id = insertDrawTool(wid, type, x, y, Coordinate, paintSize, paintColor, drawStepKey, order, beginTime, drawBitmap);
                dId = id;
            } else {
                DrawToolTable drawToolTable = dbUtils.selector(DrawToolTable.class).where("id", "=", dId).findFirst();
                if (drawToolTable != null) {
                    // x, y and order are always overwritten, even with null. The other fields
                    // change only when given, and the tool type and begin time keep their first
                    // values.
                    drawToolTable.setX(x);
                    drawToolTable.setY(y);
                    if (Coordinate != null) {
                        drawToolTable.setsX("" + Coordinate[0]);
                        drawToolTable.setsY("" + Coordinate[1]);
                        drawToolTable.seteX("" + Coordinate[2]);
                        drawToolTable.seteY("" + Coordinate[3]);
                    }
                    if (paintSize != null) {
                        drawToolTable.setPaintSize(paintSize);
                    }

                    if (paintColor != null) {
                        drawToolTable.setPaintColor(paintColor);
                    }
                    if (drawStepKey != null) {
                        drawToolTable.setDrawStepInfo(drawStepKey);
                    }
                    if (drawBitmap != null) {
                        String base64String = BitmapUtil.bitmap2Base64(drawBitmap);
                        drawToolTable.setBase64Str(base64String);
                    }

                    drawToolTable.setOrder(order);
                    dbUtils.update(drawToolTable);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dId;
    }

    /**
     * 根据id
     *
     * @param dId
     */
    public void deleteDrawToolTable(int dId) {
        // Same rule as deleteLinkTextTable: 0 is skipped and a missing row is ignored.
        DrawToolTable drawToolTable;
        try {
            if (dId != 0) {
                drawToolTable = dbUtils.selector(DrawToolTable.class).where("id", "=", dId).findFirst();
                if (drawToolTable != null) {
                    dbUtils.delete(drawToolTable);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public WorkTable insertSpeakPath(String wid, List<SpeakDrawPath> list) {
        WorkTable workTable = null;
        // A null work id returns null at once, and nothing is stored.
        if (wid == null) {

            return null;
        }

        List<HashMap<String, Object>> os = new ArrayList<HashMap<String, Object>>();
        String jsonString = null;
        if (list != null) {
            for (SpeakDrawPath path : list) {
                List<String> coodinates = path.tempQuadCorrdinateList;
                // Each path's first two coordinate entries are "x,y" strings, e.g. "12,34" gives
                // sx "12" and sy "34". The list must hold at least two entries, each with a comma.
                String[] sxys = coodinates.get(0).split(",");
                String[] exys = coodinates.get(1).split(",");
                HashMap<String, Object> jsonObject = new HashMap<String, Object>();
                jsonObject.put("ex", exys[0]);
                jsonObject.put("ey", exys[1]);
                jsonObject.put("sx", sxys[0]);
                jsonObject.put("sy", sxys[1]);
                jsonObject.put("color", path.paintColor + "");
                jsonObject.put("size", path.paintWidth + "");
                jsonObject.put("wid", wid);
                jsonObject.put("beginTime", path.beginTime);
                jsonObject.put("isUp", path.isOver);
                os.add(jsonObject);
            }
        }
        // A null or empty list leaves jsonString null, which clears any path data stored on the
        // work.
        if (os.size() != 0) {
            jsonString = JSON.toJSONString(os);
        }
        try {
            // wid must be numeric, and the work must exist or setPathInfo throws outside the
            // catch. The updated work is returned.
            workTable = dbUtils.selector(WorkTable.class).where("id", "=", Integer.parseInt(wid)).findFirst();
            workTable.setPathInfo(jsonString);
            dbUtils.update(workTable);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return workTable;
    }

    /**
     * Parses the JSON stored by insertSpeakPath back into one map per path. Returns null when the
     * work has no path data or when parsing or the query fails.
     */
    public List<HashMap<String, Object>> getSpeakPath(int id) {
        List<HashMap<String, Object>> temp = null;
        String pathInfo = null;
        try {

            WorkTable workTable = dbUtils.selector(WorkTable.class).where("id", "=", id).findFirst();
            pathInfo = workTable.getPathInfo();
            if (pathInfo != null) {
                temp = JsonHelper.toList(JsonHelper.stringToJsonArray(pathInfo));
            }
        } catch (DbException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return temp;
    }

    /**
     * Save errors are only logged. Callers that then look the new row up by cover or highest id
     * get whatever row that query finds.
     */
    public void saveDb(Object object) {
        try {
            dbUtils.save(object);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
