/*
 * Database row of one download in the download table, read and written through xUtils by
 * DownloadManager. The state column stores the DownloadState value, so getState returns an int to
 * compare with value(), while setState takes the enum. Identity rests on id alone, which makes any
 * loaded copy of a row equal to the one a running download holds.
 */
package com.wellatro.huasheng.network.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One received or local file of the Files tab.
 */
@Table(name = "download")
public class DownloadInfo {

    /**
     * Filled in by saveBindingId when the row is first saved; until then it is 0.
     */
    @Column(name = "id", isId = true)
    private long id;

    /**
     * A new row starts STOPPED until a download reports its own state.
     */
    @Column(name = "state")
    private int state = DownloadState.STOPPED.value();

    @Column(name = "url")
    private String url;

    @Column(name = "label")
    private String label;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    /**
     * 0 to 100, worked out by DownloadManager from bytes received over file length.
     */
    @Column(name = "progress")
    private int progress;

    @Column(name = "fileLength")
    private long fileLength;

    @Column(name = "fileType")
    private int fileType;

    @Column(name = "time")
    private String time;

    @Column(name = "md5")
    private String md5;

    @Column(name = "autoResume")
    private boolean autoResume;

    @Column(name = "autoRename")
    private boolean autoRename;

    public DownloadInfo() {
    }

    public long getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state.value();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    /**
     * @return percent done
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    /**
     * Rows are the same download when their ids are (DownloadManager keys its running downloads so).
     */
    @Override
    public boolean equals(Object o) {
        // Other fields are not compared, so rows with different states or progress are still
        // equal.
        return o instanceof DownloadInfo && ((DownloadInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the long id the same way Long.hashCode does, keeping hash and equality consistent
        // for the map keyed on rows.
        return (int) (id ^ (id >>> 32));
    }
}
