/*
 * Keeps the app's local SQLite data through xUtils in "huasheng.db": pages (DocumentTable) grouped
 * into files (FileTable), one DateTable row per day, and per-page audio clips, text links,
 * draw-tool records and a serialized speak path, plus download entries. A single shared instance
 * is obtained with getInstance, and init must run once before any method that touches dbUtils.
 * Pages point to their file through fid, and a file points back to one page through lastWid.
 * Adding a page raises the file's pageNum and moves its cover; deleting pages lowers it and
 * removes the file at zero. Deletes also remove image and audio files on disk and
 * BaseApplication.aCache entries keyed by operationKey. Most DbExceptions are printed and
 * swallowed, so callers see null, -1 or an unchanged id instead of an exception.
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
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.JsonHelper;
import com.wellatro.huasheng.utils.Md5Hash;
import com.wellatro.huasheng.utils.UmengConstant;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.utils.VeDate;
import com.wellatro.huasheng.view.huashengview.SpeakDrawPath;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DbManager {
    /**
     * Volatile so that a thread reading instance outside the lock in getInstance never sees a
     * reference to an object whose constructor has not finished.
     */
    private volatile static DbManager instance = null;
    private static final String TAG = DbManager.class.getSimpleName();
    /**
     * Null until init runs; any method called earlier fails with a NullPointerException on this
     * field. It is public, so other code can issue its own queries on the same connection.
     */
    public org.xutils.DbManager dbUtils;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null)
                    instance = new DbManager();
            }
        }
        return instance;
    }

    /**
     * Private so instances come only from getInstance; construction opens nothing, and the
     * database is opened by init.
     */
    private DbManager() {
    }

    /**
     * Opens or creates huasheng.db in Constant.DB_PATH at schema version 3. When the stored
     * version differs, the listener below only logs and makes no schema change of its own. Each
     * call replaces dbUtils with the manager returned by x.getDb.
     */
    public void init() {
        org.xutils.DbManager.DaoConfig daoConfig = new org.xutils.DbManager.DaoConfig()
                .setDbName("huasheng.db").setDbDir(new File(Constant.DB_PATH))
                .setDbVersion(3).setDbUpgradeListener(new org.xutils.DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(org.xutils.DbManager db, int oldVersion, int newVersion) {
                        Util.setLog(TAG, "DbUpgrade");
                    }
                });
        dbUtils = x.getDb(daoConfig);

    }

    /**
     * Returns the first row where field compares to the value with the given operator (for example
     * "id", "=", 5), or null when nothing matches. A DbException is swallowed without printing, so
     * a failed query looks the same as an empty result. money is only the value being compared.
     */
    public <T> T getModel(Class<T> type, String field, String condition, Object money) {
        T t = null;
        try {
            t = dbUtils.selector(type).where(field, condition, money).findFirst();
        } catch (DbException e) {
        }
        return t;
    }

    /**
     * Same single-condition filter as getModel, but returns every matching row; the result is null
     * when a DbException occurs, so callers must handle null.
     */
    public <T> List<T> getModels(Class<T> type, String field, String condition, Object money) {
        List<T> t = null;
        try {
            t = dbUtils.selector(type).where(field, condition, money).findAll();
        } catch (DbException e) {

        }
        return t;
    }

    /**
     * Like getModels but sorted on the id column; isDesc true puts the highest id, the most
     * recently inserted row, first.
     */
    public <T> List<T> getOrderedModels(Class<T> type, String field, String condition, Object money, boolean isDesc) {
        List<T> t = null;
        try {
            t = dbUtils.selector(type).where(field, condition, money).orderBy("id", isDesc).findAll();
        } catch (DbException e) {
        }
        return t;
    }

    /**
     * 在插入数据库前 先对本地的情况做处理 dirName 表示一天
     *
     * @param dirName
     */
    public void insertDateTable(String dirName) {
        DateTable dateTable;
        try {
            // The lookup by date makes the insert idempotent: calling this again with the same day
            // string finds the existing row and saves nothing, so each date string gets at most
            // one row.
            dateTable = dbUtils.selector(DateTable.class).where("date", "=", dirName).findFirst();
            if (dateTable == null) {
                dateTable = new DateTable();
                dateTable.setDate(dirName);
                saveDb(dateTable);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteDateTable(int dateTableId) {
        try {
            // Deletes by primary key; an id with no row deletes nothing and raises no error.
            dbUtils.delete(DateTable.class, WhereBuilder.b("id", "=", dateTableId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入下载列表
     *
     * @param url
     * @param fileName
     */
    public void insertDownLoadInfoFromPush(String url, String fileName, String md5) {
        DbManager manager;
        try {
            // getInstance returns this same singleton, so manager.dbUtils is the same connection
            // as dbUtils used in the save below.
            manager = DbManager.getInstance();
            DownloadInfo downloadInfo;
            // The url is the duplicate key: if a row with this url already exists, nothing is
            // changed, not even the label or md5.
            downloadInfo = manager.dbUtils.selector(DownloadInfo.class).where("url", "=", url).findFirst();
            if (downloadInfo == null) {
                downloadInfo = new DownloadInfo();
                downloadInfo.setUrl(url);
                downloadInfo.setLabel(fileName);
                // The type is read from the name's last extension ("a.b.pdf" is a pdf).
                downloadInfo.setFileType(FileUtil.getFileType(fileName.substring(fileName.lastIndexOf('.') + 1)));
                downloadInfo.setTime(VeDate.getStringDateShortmm());
                // The directory and the name are joined as plain strings, with no separator added
                // between them.
                downloadInfo.setFileSavePath(Constant.DOWNLOAD_DIR + fileName);
                // New push entries start as STOPPED with autoResume on, so the row describes a
                // download that has not started yet.
                downloadInfo.setState(DownloadState.STOPPED);
                downloadInfo.setMd5(md5);
                downloadInfo.setAutoResume(true);
                dbUtils.save(downloadInfo);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a file already on disk as a finished download, keyed by its path. If a row with
     * this fileSavePath exists, that row is returned unchanged. Otherwise the length,
     * last-modified time and an MD5 of the contents are read from the file. It returns null only
     * when the save throws.
     */
    public DownloadInfo insertDownLoadInfoFromLocal(String path) {
        DownloadInfo downloadInfo = null;
        try {
            // getModel swallows its own DbException, so a failed lookup returns null here and
            // leads to inserting a new row rather than reaching the catch below.
            downloadInfo = getModel(DownloadInfo.class, "fileSavePath", "=", path);
            if (downloadInfo == null) {
                File file = new File(path);
                downloadInfo = new DownloadInfo();
                downloadInfo.setFileSavePath(path);
                downloadInfo.setState(DownloadState.FINISHED);
                downloadInfo.setFileLength(file.length());
                // Same extension rule as above, applied to the name of the local file.
                downloadInfo.setFileType(FileUtil.getFileType(file.getName().substring(file.getName().lastIndexOf('.') + 1)));
                downloadInfo.setLabel(file.getName());
                downloadInfo.setTime(VeDate.getDateToString(file.lastModified()));
                downloadInfo.setMd5(Md5Hash.calculateMD5(file));
                downloadInfo.setAutoResume(true);
                dbUtils.save(downloadInfo);
            }
        } catch (DbException e) {
            e.printStackTrace();
            downloadInfo = null;
        }
        return downloadInfo;
    }

    public void deleteDownloadInfo(DownloadInfo downloadInfo) {
        try {
            // Only the database row is removed; the downloaded file at fileSavePath stays on disk.
            dbUtils.delete(downloadInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入一页文档 所属文件不存在时先在FileTable表中新建文件
     *
     * @param fId
     * @param ddate
     * @param time
     * @param photoPath
     * @param finishPath
     * @param cover
     */
    public int insertDocument(String fId, String ddate, String time, String photoPath, String finishPath, String cover, String operationKey, int type, long beginTime, int realX, int realY, int realWidth, int realHeight) {
        int docId = -1;
        try {
            List<DocumentTable> docList = null;
            // -1 means "no file yet"; in that case docList and fileTable both stay null and the
            // else branches below create the file.
            if (Integer.parseInt(fId) != -1) {
                docList = dbUtils.selector(DocumentTable.class).where("fid", "=", fId).orderBy("id", false).findAll();
            }
            DocumentTable documentTable = new DocumentTable();
            documentTable.fid = fId;
            documentTable.ddate = ddate;
            documentTable.time = time;
            documentTable.photoPath = photoPath;
            documentTable.finishPath = finishPath;
            // The page's cover is its finished picture, as updateDocument sets it.
            documentTable.cover = finishPath;
            documentTable.operationKey = operationKey;
            documentTable.beginTime = beginTime;
            documentTable.realX = realX;
            documentTable.realY = realY;
            documentTable.realHeight = realHeight;
            documentTable.realWidth = realWidth;
            FileTable fileTable = null;
            if (Integer.parseInt(fId) != -1) {
                fileTable = dbUtils.selector(FileTable.class).where("id", "=", fId).findFirst();
            }
            if (fileTable != null) {
                // docList does not yet include the new page, so three stored pages give pageNum
                // "4".
                fileTable.pageNum = "" + (docList.size() + 1);
                fileTable.cover = documentTable.finishPath;
                dbUtils.update(fileTable);
            } else {
                // The new file gets pageNum "1" and the page's finished image as its cover; its id
                // comes back as a string and becomes the page's fid.
                String id = insertFileTable(documentTable.finishPath, "1", time, type, ddate);
                documentTable.fid = id;
            }
            if (docList != null && docList.size() > 0) {
                docList.add(documentTable);
                int i = 1;
                // docList is ordered by id ascending with the new page appended last, so walking
                // it backwards numbers the new page "1" and the oldest stored page last; the
                // newest page therefore always holds order "1".
                for (int j = docList.size() - 1; j >= 0; j--) {
                    DocumentTable document = docList.get(j);
                    document.order = "" + i;
                    // saveOrUpdate inserts the new page, which has no id yet, and updates the
                    // stored pages with their new order values.
                    dbUtils.saveOrUpdate(document);
                    i++;
                }
            } else {
                // The first page of a file skips renumbering and is saved directly with order "1".
                documentTable.order = "1";
                saveDb(documentTable);
            }
            // "finish_path" is the column name for the finishPath field. The id is read back by
            // that path, so the row returned is the first one stored with this finished image.
            DocumentTable table = getModel(DocumentTable.class, "finish_path", "=", finishPath);
            docId = table.getId();
            // Only a file created in this call needs lastWid and its cover pointed at the new
            // page; an existing file's cover was already updated above.
            if (fileTable == null) {
                updateFile(documentTable.fid, "" + docId);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return docId;
    }

    /**
     * 如果修改了内容 更新前先删除文件
     *
     * @param fId
     * @param docId
     * @param ddate
     * @param time
     * @param photoPath
     * @param finishPath
     * @param cover
     */
    public int updateDocument(String fId, String docId, String ddate, String time, String photoPath, String finishPath, String cover, String operationKey, int type, long beginTime, int realX, int realY, int realWidth, int realHeight) {
        try {
            int docIdInt = -1;
            DocumentTable document = getModel(DocumentTable.class, "id", "=", Integer.parseInt(docId));
            if (document == null) {
                docIdInt = insertDocument(fId, ddate, time, photoPath, finishPath, cover, operationKey, type, beginTime, realX, realY, realWidth, realHeight);
            } else {
                if (ddate != null) {
                    document.ddate = ddate;
                }
                if (time != null) {
                    document.time = time;
                }
                if (finishPath != null) {
                    // The old finished image is deleted from disk before its path is overwritten,
                    // so only the new image stays on disk.
                    FileUtil.deleteFile(document.finishPath);
                    document.finishPath = finishPath;
                }
                // The photo is replaced and its old file deleted only when the path actually
                // differs from the stored one.
                if (photoPath != null && !document.photoPath.equals(photoPath)) {
                    FileUtil.deleteFile(document.photoPath);
                    document.photoPath = photoPath;
                }
                if (cover != null) {
                    FileUtil.deleteFile(document.cover);
                    // The page's cover is set to finishPath, not to the cover argument; cover only
                    // triggers the change.
                    document.cover = finishPath;
                    //更新文件表中的封面路径
                    if (document.order.equals("1")) {
                        // Only the page with order "1", the newest page, supplies the file's
                        // cover. Passing readNum 0 rather than -1 also sets the file's readNum to
                        // 0, and insertOrUpdateFileTable marks the file as not uploaded.
                        insertOrUpdateFileTable(document.fid, document.cover, null, null, 0, null, type, ddate);
                    }
                }
                if (operationKey != null) {
                    if (document.operationKey != null) {
                        // The cache entry under the old operationKey is removed before the key is
                        // replaced, so the old entry does not stay in the cache.
                        BaseApplication.aCache.remove(document.operationKey);
                    }
                    document.operationKey = operationKey;
                }
                dbUtils.update(document);
                docIdInt = document.getId();
            }
            return docIdInt;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }

    // 通过文件id 查找对应的封面路径
    public String getFileTableCover(int fileId) throws DbException {
        // A DbException is not caught here and goes to the caller; a missing file returns null.
        FileTable fileTable = dbUtils.selector(FileTable.class).where("id", "=", fileId).findFirst();
        if (fileTable != null) {
            return fileTable.cover;
        }
        return null;
    }

    /**
     * 保存文件是存储 文件code码
     *
     * @param fileId
     * @param docCode
     */
    public void addDocCodeToFileTable(int fileId, String docCode) {
        // Stores docCode on the file; updateReads later finds the file by this same doc_code
        // column.
        try {
            FileTable table = dbUtils.selector(FileTable.class).where("id", "=", fileId).findFirst();
            table.docCode = docCode;
            dbUtils.update(table);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public String getDocCodeToFileTable(int fileId) {
        FileTable fileTable = null;
        try {
            // An unknown fileId returns null. A found row is written back unchanged by the update
            // below before its docCode is returned.
            fileTable = dbUtils.selector(FileTable.class).where("id", "=", fileId).findFirst();
            if (fileTable == null) {
                return null;
            }
            dbUtils.update(fileTable);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return fileTable.docCode;
    }

    public void addPhotoKeyToWorkTable(int docId, String photoKey) {
        try {
            // Sets photoKey on the page with this id; addFinishKeyToWorkTable below does the same
            // for finishKey.
            DocumentTable documentTable = dbUtils.selector(DocumentTable.class).where("id", "=", docId).findFirst();
            documentTable.photoKey = photoKey;
            dbUtils.update(documentTable);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void addFinishKeyToWorkTable(int docId, String finishKey) {
        try {
            DocumentTable documentTable = dbUtils.selector(DocumentTable.class).where("id", "=", docId).findFirst();
            documentTable.finishKey = finishKey;
            dbUtils.update(documentTable);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a file row with readNum 0 and not uploaded, then returns its id as a string, or null
     * on a DbException.
     */
    public String insertFileTable(String coverPath, String pageNum, String time, int type, String ddate) {
        FileTable fileTable = new FileTable();
        fileTable.cover = coverPath;
        fileTable.pageNum = pageNum;
        fileTable.time = time;
        fileTable.readNum = 0;
        fileTable.isUpload = false;
        fileTable.type = type;
        fileTable.ddate = ddate;
        String id = null;
        saveDb(fileTable);
        try {
            // The id is found by matching the cover path, so the path acts as the lookup key. If
            // another file already has the same cover, the first matching row's id is returned.
            fileTable = dbUtils.selector(FileTable.class).where("cover", "=", coverPath).findFirst();
            id = fileTable.getId() + "";
        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 向FileTable表中插入相关信息 分享功能
     *
     * @param fId
     * @param coverPath
     * @param pageNum
     * @param cTime
     * @param readNum
     */
    public String insertOrUpdateFileTable(String fId, String coverPath, String pageNum, String cTime, int readNum, String title, int type, String ddate) {
        String id = null;
        try {
            if (fId == null) {
                id = insertFileTable(coverPath, pageNum, cTime, type, ddate);
            } else {
                FileTable fileTable = dbUtils.selector(FileTable.class).where("id", "=", Integer.parseInt(fId)).findFirst();
                if (fileTable == null) {
                    id = insertFileTable(coverPath, pageNum, cTime, type, ddate);
                } else {
                    if (coverPath != null) {
                        fileTable.cover = coverPath;
                    }
                    if (pageNum != null) {
                        fileTable.pageNum = pageNum;
                    }
                    if (cTime != null) {
                        fileTable.time = cTime;
                    }
                    if (readNum != -1) {
                        fileTable.readNum = readNum;
                    }
                    if (title != null) {
                        fileTable.title = title;
                    }
                    // ddate is filled in only when the file has none, so a file keeps the date it
                    // first got.
                    if(ddate!=null&&fileTable.ddate==null){
                        fileTable.ddate=ddate;
                    }
                    // Every update marks the file as not uploaded, even when only the read count
                    // changed.
                    fileTable.isUpload = false;
                    dbUtils.update(fileTable);
                    id = fileTable.getId() + "";
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }

    public void updateReads(String docCode, int readNums) {
        try {
            // The file is found by the code stored through addDocCodeToFileTable; an unknown code
            // changes nothing.
            FileTable table = getModel(FileTable.class, "doc_code", "=", docCode);
            if (table != null) {
                // -1 means "one more read": a stored readNum of 4 becomes 5. Any other value
                // replaces the count outright.
                if (readNums == -1) {
                    table.readNum = table.readNum + 1;
                } else {
                    table.readNum = readNums;
                }
                dbUtils.update(table);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the file's lastWid at docId and, when that page exists, sets the file's cover to the
     * page's finished image. When the page does not exist, only lastWid changes. Both ids are
     * parsed as integers, and parseInt throws NumberFormatException on non-numeric input.
     */
    public void updateFile(String fileId, String docId) {
        try {
            FileTable file = dbUtils.selector(FileTable.class).where("id", "=", Integer.parseInt(fileId)).findFirst();
            DocumentTable document = dbUtils.selector(DocumentTable.class).where("id", "=", Integer.parseInt(docId)).findFirst();
            if (file != null && docId != null) {
                file.lastWid = docId;
                if (document != null) {
                    file.cover = document.finishPath;
                }
            }
            dbUtils.update(file);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param fId 声波文件id
     * @return true 带语音 false 不带语音
     */
    public boolean getFileTableHaveAudioOrNot(int fId) {
        try {
            // AudioTable.wid holds a page id, so the file has audio if any of its pages has at
            // least one clip. The loop returns at the first page that has one.
            List<DocumentTable> docList = dbUtils.selector(DocumentTable.class).where("fid", "=", fId).findAll();
            for (DocumentTable document : docList) {
                AudioTable audioTables = dbUtils.selector(AudioTable.class).where("wid", "=", document.getId()).findFirst();
                if (audioTables != null) {
                    return true;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param fId 获取所有的声波文件图片
     * @return Bitmap[]
     */
    public Bitmap[] getFileAllBitmap(int fId) {
        Bitmap[] bitmaps = new Bitmap[0];
        try {
            List<DocumentTable> docList = dbUtils.selector(DocumentTable.class).where("fid", "=", fId).findAll();
            // The array holds one entry per page in the order the query returns them. It stays
            // empty if the query throws before this line.
            bitmaps = new Bitmap[docList.size()];
            int i = 0;
            for (DocumentTable doc : docList) {
                // BitmapFactory.decodeFile returns null for a missing or undecodable file, so
                // entries of the array can be null.
                bitmaps[i] = BitmapFactory.decodeFile(doc.finishPath);
                i++;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bitmaps;
    }

    /**
     * Stores a new clip for the page wid as given, with no check for an existing clip with the
     * same path; updateOrInsertAudioTable does that check.
     */
    public void insertAudioTable(String path, int wid, String x, String y, String beginTime, String duration, String order) {
        AudioTable audioTable = new AudioTable();
        audioTable.setPath(path);
        audioTable.setWid(wid);
        audioTable.setX(x);
        audioTable.setY(y);
        audioTable.setBeginTime(beginTime);
        audioTable.setDuration(duration);
        audioTable.setWid(wid);
        audioTable.order = order;
        saveDb(audioTable);
    }

    public List<DateTable> selectDateTable() {
        List<DateTable> dateList = null;
        try {
            // Sorted descending on the date string, so the order follows string comparison of the
            // stored dates. Returns null on a DbException, which clearNullDate relies on.
            dateList = dbUtils.selector(DateTable.class).orderBy("date", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dateList;
    }

    /**
     * 设置分享的fileId 对应文件的上传状态 分享链接和二维码链接
     *
     * @param isUpLoad
     * @param shareLInk
     * @param filId
     * @param qrLink
     */
    public void changeFileWorkUpload(boolean isUpLoad, String shareLInk, int filId, String qrLink) {
        try {
            // Records the upload flag together with the share link and QR link for the file with
            // this id.
            FileTable fileTable = dbUtils.selector(FileTable.class).where("id", "=", filId).findFirst();
            if (fileTable != null) {
                fileTable.isUpload = isUpLoad;
                fileTable.shareLInk = shareLInk;
                fileTable.qrLink = qrLink;
            }
            dbUtils.update(fileTable);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateFileTitle(String title, int fId) {
        FileTable lastFile = null;
        try {
            lastFile = getModel(FileTable.class, "id", "=", fId);
            // The row is written, and the UmengConstant.umengOnEvent event sent, only when the
            // stored title is empty or differs. Setting the same title again does nothing.
            if (lastFile != null && (TextUtils.isEmpty(lastFile.title) || !lastFile.title.equals(title))) {
                lastFile.title = title;
                UmengConstant.umengOnEvent("work_share_page", "\u4e00\u822c\u4e8b\u4ef6", "\u4fee\u6539\u6807\u9898");
                dbUtils.update(lastFile);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the page's clips by path. A match has its non-null fields updated, and wid 0 means
     * keep the stored wid. With no match, or no clips at all, a new clip is inserted. A null path
     * returns at once without any change.
     */
    public void updateOrInsertAudioTable(String path, int wid, String x, String y, String beginTime, String duration, String order) {
        if (path == null) {
            return;
        }
        try {
            List<AudioTable> audioTables = dbUtils.selector(AudioTable.class).where("wid", "=", wid).findAll();
            if (audioTables == null || audioTables.size() <= 0) {
                insertAudioTable(path, wid, x, y, beginTime, duration, order);
                return;
            }
            int i = 0;

            for (; i < audioTables.size(); i++) {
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
                        audioTables.get(i).order = order;
                    }
                    dbUtils.update(audioTables.get(i));
                    break;
                }
            }
            // break leaves i below the size, so i equals the size only when no clip matched. For
            // example, with 2 clips and no match, i ends at 2 and a new clip is inserted.
            if (i == audioTables.size()) {
                insertAudioTable(path, wid, x, y, beginTime, duration, order);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAudioTable(String fileName, String wid) {
        try {
            List<AudioTable> audioTables = dbUtils.selector(AudioTable.class).where("wid", "=", wid).findAll();
            if (audioTables == null || audioTables.size() == 0) {
                return;
            }
            // Only the first clip whose path equals fileName is removed, both its row and its
            // audio file.
            for (AudioTable audioTable : audioTables) {
                if (audioTable.getPath().equals(fileName)) {
                    dbUtils.delete(audioTable);
                    FileUtil.deleteFile(audioTable.getPath());
                    break;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param frequentTagList
     * @return List<DocumentTable>
     * AND tags like '%,tids,%' OR ddate = dDate AND tags like '%,tids,%'
     */
    public List<DocumentTable> filterWork(List<String> frequentTagList, String dDate) {
        // Returns pages of the day dDate whose tid column contains any one of the tags, newest
        // time first. It returns null when the tag list is null or empty, or on a DbException.
        List<DocumentTable> documentTables = null;
        if (frequentTagList != null && frequentTagList.size() > 0) {
            WhereBuilder builder = WhereBuilder.b("ddate", "=", dDate);
            int i = 0;
            for (String s : frequentTagList) {
                if (i == 0) {
                    // Each tag is wrapped in commas so that it matches only a whole entry of a
                    // comma-separated list. For example "%,3,%" matches ",3,7," but not ",13,".
                    builder.and("tid", "LIKE", "%" + "," + s + "," + "%");
                } else {
                    // Every later tag adds another OR ddate = dDate AND tid LIKE term. SQL binds
                    // AND before OR, so tags "3" and "7" give (ddate = d AND tid LIKE '%,3,%') OR
                    // (ddate = d AND tid LIKE '%,7,%').
                    builder.or("ddate", "=", dDate).and("tid", "LIKE", "%" + "," + s + "," + "%");
                }
                i++;
            }
            try {
                documentTables = dbUtils.selector(DocumentTable.class).where(builder).orderBy("time", true).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return documentTables;
    }

    public void deleteFileTable(int fileId) {
        try {
            FileTable fileTable = dbUtils.selector(FileTable.class).where("id", "=", fileId).findFirst();
            // Each page is removed through deleteWork, which also clears its files, audio, links
            // and draw tools. deleteWork lowers pageNum and can itself delete this file once the
            // count reaches zero, so the row may already be gone when the lines below run.
            List<DocumentTable> documentTables = dbUtils.selector(DocumentTable.class).where("fid", "=", fileId).findAll();
            if (documentTables != null && documentTables.size() > 0) {
                for (DocumentTable document : documentTables) {
                    deleteWork(document.getId());
                }
            }
            if (fileTable != null) {
                FileUtil.deleteFile(fileTable.cover);
                dbUtils.delete(fileTable);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "0''" for an empty id, an unknown page or a DbException. A non-numeric docId throws
     * NumberFormatException.
     */
    public String getSpeakFileAudioDuration(String docId) {
        if (TextUtils.isEmpty(docId)) {
            return "0''";
        }
        try {
            DocumentTable documentTable = dbUtils.selector(DocumentTable.class).where("id", "=", Integer.parseInt(docId)).findFirst();
            if (documentTable == null) {
                return "0''";
            } else {
                return (getSpeakAudioDuration(documentTable));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "0''";
    }

    public String getSpeakAudioDuration(DocumentTable documentTable) throws DbException {
        // Only the first clip found for the page is used. Its duration string is parsed as a long,
        // narrowed to int and formatted by Util.formatVoiceSecond.
        AudioTable audioTable = dbUtils.selector(AudioTable.class).where("wid", "=", documentTable.getId()).findFirst();
        if (audioTable != null && !TextUtils.isEmpty(audioTable.duration)) {
            return Util.formatVoiceSecond((int) Long.parseLong(audioTable.duration));
        } else {
            return "0''";
        }
    }

    /**
     * Deletes page workId together with its files on disk, its cache entry, its audio clips, its
     * text links and its draw tools. It then repairs the owning file: lastWid is moved off the
     * page if needed, pageNum goes down by one, and at zero the file itself is deleted through
     * deleteFileTable. Other pages keep their order values.
     */
    public void deleteWork(int workId) {
        try {
            List<DocumentTable> documentTables = dbUtils.selector(DocumentTable.class).where("id", "=", workId).findAll();
            if (documentTables == null || documentTables.size() == 0) {
                return;
            }

            for (DocumentTable document : documentTables) {
                FileUtil.deleteFile(document.cover);
                if (document.operationKey != null) {
                    BaseApplication.aCache.remove(document.operationKey);
                }
                if (document.finishPath != null) {
                    FileUtil.deleteFile(document.finishPath);
                }
                if (document.photoPath != null) {
                    FileUtil.deleteFile(document.photoPath);
                }
                dbUtils.delete(document);
            }

            List<AudioTable> audioTables = dbUtils.selector(AudioTable.class).where("wid", "=", workId).findAll();
            if (audioTables != null && audioTables.size() > 0) {
                for (AudioTable audioTable : audioTables) {
                    FileUtil.deleteFile(audioTable.getPath());
                    dbUtils.delete(audioTable);
                }
            }
            dbUtils.delete(LinkTextTable.class, WhereBuilder.b("wid", "=", workId));
            dbUtils.delete(DrawToolTable.class, WhereBuilder.b("wid", "=", workId));

            // The page rows are already deleted, but the fid read from the list fetched earlier
            // still names the owning file.
            FileTable file = dbUtils.selector(FileTable.class).where("id", "=", documentTables.get(0).fid).findFirst();
            if (file.lastWid.equals(String.valueOf(workId))) {
                // When the deleted page was the file's lastWid, lastWid moves to a remaining page.
                // That method saved its own copy of the row, so the file is read again. Without
                // the re-read, the update below would write the old lastWid back.
                changeFileTableLastWid(file.getId(), workId);
                file = dbUtils.selector(FileTable.class).where("id", "=", file.getId()).findFirst();
            }
            // pageNum is kept as a string, so it is parsed, lowered and stored back; "1" becomes
            // "0" and leads to deleting the whole file.
            int num = Integer.parseInt(file.pageNum);
            num--;
            file.pageNum = num + "";
            if (num == 0) {
                deleteFileTable(Integer.parseInt(documentTables.get(0).fid));
            } else {
                dbUtils.update(file);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 改变fileTable lastWid 为该文件剩余的第一个document 的id
     *
     * @param id
     */
    private void changeFileTableLastWid(int id, int workId) {
        try {
            // Runs after the page has been deleted, so the list holds only the remaining pages.
            // The first row the query returns becomes lastWid. When no pages remain, lastWid is
            // left unchanged.
            List<DocumentTable> dt = dbUtils.selector(DocumentTable.class).where("fid", "=", id).findAll();
            if (dt != null && dt.size() != 0) {
                FileTable file = dbUtils.selector(FileTable.class).where("id", "=", id).findFirst();
                file.lastWid = dt.get(0).getId() + "";
                dbUtils.update(file);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveLocal(int docId) {
        try {
            DocumentTable table = dbUtils.selector(DocumentTable.class).where("id", "=", docId).findFirst();
            // Only a page that exists and has a cover is exported, and what is copied is its
            // finished image.
            if (table != null && table.cover != null) {
                saveLocal(table.finishPath);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the file into Constant.UPLOAD_PIC_DIR, creating the directory first. The copy gets a
     * name like huasheng_save_<millis>.jpg, and its path is then passed to FileUtil.scanFile with
     * the application context.
     */
    public void saveLocal(String filePath) {
        File srcFile = new File(Constant.UPLOAD_PIC_DIR);
        srcFile.mkdirs();
        String dest = Constant.UPLOAD_PIC_DIR + "/huasheng_save_" + System.currentTimeMillis() + ".jpg";
        FileUtil.copyFile(filePath, dest);
        FileUtil.scanFile(BaseApplication.getApplication(), dest);
    }

    /**
     * Removes every DateTable row whose date no longer has any page; selectDateTable returns null
     * on a database error, and then there is nothing to clear.
     */
    public void clearNullDate() {
        List<DateTable> dateTables = selectDateTable();
        if (dateTables == null) {
            return;
        }
        for (DateTable dateTable : dateTables) {
            try {
                // Each date is checked in its own try, so a failing query skips only that date and
                // the loop goes on to the rest.
                DocumentTable documentTable = dbUtils.selector(DocumentTable.class).where("ddate", "=", dateTable.getDate()).findFirst();
                if (documentTable == null) {
                    dbUtils.delete(dateTable);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Null arguments leave the new row's default values. DbException goes to the caller.
     */
    public int insertLinkTextTable(String content, String x, String y, String wid, String width, String height, String beginTime, String order) throws DbException {
        LinkTextTable linkTextTable = new LinkTextTable();
        if (content != null) {
            linkTextTable.content = content;
        }
        if (x != null) {
            linkTextTable.x = x;
        }
        if (y != null) {
            linkTextTable.y = y;
        }
        if (wid != null) {
            linkTextTable.wid = wid;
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
            linkTextTable.order = order;
        }
        saveDb(linkTextTable);
        // Sorting by id descending returns the highest id, which is the row just saved only if no
        // other insert runs between the save and this query.
        linkTextTable = dbUtils.selector(LinkTextTable.class).orderBy("id", true).findFirst();
        return linkTextTable.getId();
    }

    /**
     * @param id
     * @param content
     * @param wid
     * @param x
     * @param y
     * @param width
     * @param height
     * @return id 更新时返回原id 插入时返回新插入的id
     */
    public int updateOrInsertLinkTextTable(int id, String content, String wid, String x, String y, String width, String height, String beginTime, String order) {
        LinkTextTable linkTextTable;
        try {
            // id 0 means "new". A non-zero id with no stored row also inserts, and the new id is
            // returned in place of the given one. On a DbException the id passed in is returned.
            if (id != 0) {
                linkTextTable = dbUtils.selector(LinkTextTable.class).where("id", "=", id).findFirst();
                if (linkTextTable != null) {
                    // Besides null, the literal text "null" is treated as "keep the stored value".
                    // For y the test is endsWith, so any y ending in "null" is skipped as well.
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
                        linkTextTable.order = order;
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

    public void deleteLinkTextTable(int id) {
        // id 0 stands for a row that was never stored, so it is ignored; an unknown id deletes
        // nothing.
        if (id != 0) {
            LinkTextTable linkTextTable;
            try {
                linkTextTable = dbUtils.selector(LinkTextTable.class).where("id", "=", id).findFirst();
                if (linkTextTable != null) {
                    dbUtils.delete(linkTextTable);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param wid
     * @param type
     * @param x
     * @param y
     * @param retctPoint 当type==TOOL_RECTANGLE 时点对应 sX, sY, eX, eY
     * @param paintWidth 画笔粗细
     * @param paintColor 画笔颜色
     * @return
     * @throws DbException
     */
    public int insertDrawTool(String wid, String type, String x, String y, int[] retctPoint, String paintWidth, String paintColor, String drawStepKey, String order, long beginTime, Bitmap bitmap) throws DbException {
        // Stores one draw step for page wid. When retctPoint is given it must hold at least four
        // values, stored as strings in the order sX, sY, eX, eY. A bitmap is kept as a Base64
        // string from BitmapUtil.bitmap2Base64. The new row's id is read back the same way
        // insertLinkTextTable does it, so the same rule on other inserts holds.
        DrawToolTable drawToolTable = new DrawToolTable();
        drawToolTable.wid = wid;
        drawToolTable.toolType = type;
        if (retctPoint != null) {
            drawToolTable.sX = retctPoint[0] + "";
            drawToolTable.sY = retctPoint[1] + "";
            drawToolTable.eX = retctPoint[2] + "";
            drawToolTable.eY = retctPoint[3] + "";
        }
        drawToolTable.x = x;
        drawToolTable.y = y;
        drawToolTable.paintSize = paintWidth;
        drawToolTable.paintColor = paintColor;
        drawToolTable.drawStepInfo = drawStepKey;
        drawToolTable.order = order;
        drawToolTable.beginTime = beginTime;
        if(bitmap!=null){
            drawToolTable.base64Str = BitmapUtil.bitmap2Base64(bitmap);
        }
        saveDb(drawToolTable);
        drawToolTable = dbUtils.selector(DrawToolTable.class).orderBy("id", true).findFirst();
        return drawToolTable.getId();
    }

    /**
     * @param id
     * @param wid
     * @param type
     * @param x
     * @param y
     * @param retctPoint 当type==TOOL_RECTANGLE 时点对应 sX, sY, eX, eY
     * @param paintWidth 画笔粗细
     * @param paintColor 画笔颜色
     * @return 当id==0时 插入成功返回对应id值
     */
    public int updateOrInsertDrawToolTable(int id, String wid, String type, String x, String y, int[] retctPoint, String paintWidth, String paintColor, String drawStepKey, String order, long beginTime, Bitmap bitmap) {
        try {
            DrawToolTable drawToolTable;
            // id 0 inserts a new row and returns its id. A non-zero id with no stored row changes
            // nothing and returns the id unchanged.
            if (id == 0) {
                id = insertDrawTool(wid, type, x, y, retctPoint, paintWidth, paintColor, drawStepKey, order, beginTime, bitmap);
            } else {
                drawToolTable = dbUtils.selector(DrawToolTable.class).where("id", "=", id).findFirst();
                if (drawToolTable != null) {
                    // x, y and order are always overwritten, even with null. The other fields
                    // change only when a value is given, and wid, type and beginTime are never
                    // updated here.
                    drawToolTable.x = x;
                    drawToolTable.y = y;
                    if (retctPoint != null) {
                        drawToolTable.sX = retctPoint[0] + "";
                        drawToolTable.sY = retctPoint[1] + "";
                        drawToolTable.eX = retctPoint[2] + "";
                        drawToolTable.eY = retctPoint[3] + "";
                    }
                    if (paintWidth != null) {
                        drawToolTable.paintSize = paintWidth;
                    }
                    if (paintColor != null) {
                        drawToolTable.paintColor = paintColor;
                    }
                    if (drawStepKey != null) {
                        drawToolTable.drawStepInfo = drawStepKey;
                    }
                    if (bitmap != null) {
                        drawToolTable.base64Str = BitmapUtil.bitmap2Base64(bitmap);
                    }
                    drawToolTable.order = order;
                    dbUtils.update(drawToolTable);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }

    public void deleteDrawToolTable(int id) {
        // id 0 is ignored, the same rule as deleteLinkTextTable.
        if (id != 0) {
            DrawToolTable drawToolTable;
            try {
                drawToolTable = dbUtils.selector(DrawToolTable.class).where("id", "=", id).findFirst();
                if (drawToolTable != null) {
                    dbUtils.delete(drawToolTable);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes the page's speak paths to a JSON array with fastjson and stores it in pathInfo. A
     * null or empty list stores null, which clears earlier paths. A null wid returns null without
     * touching the database, and on a DbException the returned page is null.
     */
    public DocumentTable insertSpeakPath(String wid, List<SpeakDrawPath> speackDrawPath) {
        if (wid == null) {
            return null;
        }
        List<HashMap<String, Object>> hmList = new ArrayList<>();
        String speakDrawInfo = null;
        if (speackDrawPath != null) {
            for (SpeakDrawPath drawPath : speackDrawPath) {
                List<String> xys = drawPath.tempQuadCoordinateList;
                // Each path needs at least two coordinate strings, each containing a comma. The
                // first gives sx and sy, the second ex and ey. For example "10,20" and "30,40"
                // store sx 10, sy 20, ex 30 and ey 40.
                String xs[] = xys.get(0).split(",");
                String ys[] = xys.get(1).split(",");
                HashMap<String, Object> hm = new HashMap<>();
                hm.put("ex", ys[0]);
                hm.put("ey", ys[1]);
                hm.put("sx", xs[0]);
                hm.put("sy", xs[1]);
                hm.put("color", drawPath.paintColor + "");
                hm.put("size", drawPath.paintWidth + "");
                hm.put("wid", wid);
                hm.put("beginTime", drawPath.beginTime);
                hm.put("isUp", drawPath.isOver);
                hmList.add(hm);
            }
        }
        if (hmList.size() != 0) {
            speakDrawInfo = JSON.toJSONString(hmList);
        }
        DocumentTable table = null;
        try {
            table = dbUtils.selector(DocumentTable.class).where("id", "=", Integer.parseInt(wid)).findFirst();
            table.pathInfo = speakDrawInfo;
            dbUtils.update(table);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return table;
    }

    public List<HashMap<String, Object>> getSpeakPath(int wid) {
        List<HashMap<String, Object>> list = null;
        try {
            DocumentTable documentTable = dbUtils.selector(DocumentTable.class).where("id", "=", wid).findFirst();
            // pathInfo is the JSON written by insertSpeakPath. Null info, bad JSON or a
            // DbException all return null.
            String info = documentTable.pathInfo;
            if (info != null) {
                list = JsonHelper.toList(JsonHelper.stringToJsonArray(info));
            }
        } catch (DbException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Save wrapper that prints and swallows DbException, so callers cannot tell whether the save
     * failed. Read-backs after it, such as the ones in insertFileTable or insertDocument, may then
     * find no row.
     */
    public void saveDb(Object o) {
        try {
            dbUtils.save(o);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
