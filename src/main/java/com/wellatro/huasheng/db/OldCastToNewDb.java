/*
 * One-way migration from the old olddb tables into the current schema. startCast takes the shared
 * DbManager connection, runs castWorkTable, then runs updateFileTable. castWorkTable reads every
 * old WorkTable row and inserts a new document for it. It then copies the row's old audio and text
 * children under the new document's id, and caches the list of copied operation types under the
 * document's fid. The old tables are dropped only after the copy loop finishes. Every DbException
 * is printed and swallowed, so startCast never throws one.
 */
package com.wellatro.huasheng.db;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.db.olddb.TagTable;
import com.wellatro.huasheng.db.olddb.WorkTable;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class OldCastToNewDb {

    /**
     * Assigned at the start of startCast; the private methods read it, so they must run after that
     * assignment.
     */
    private org.xutils.DbManager dbUtils;
    private List<WorkTable> oldWorkTables;
    private List<com.wellatro.huasheng.db.olddb.AudioTable> oldAudioTables;
    private List<com.wellatro.huasheng.db.olddb.DateTable> oldDateTables;
    private List<com.wellatro.huasheng.db.olddb.LinkTextTable> oldLinkTextTables;

    public void startCast(){
        dbUtils = DbManager.getInstance().dbUtils;
        castWorkTable();
        updateFileTable();
    }

    private void updateFileTable() {
        try {
            // A failure is printed and swallowed, so startCast still returns normally.
            dbUtils.addColumn(FileTable.class,"qr_link");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void castWorkTable(){

        try {
            // The null check means no copying and no dropping happens unless findAll returned a
            // list.
            oldWorkTables = dbUtils.selector(WorkTable.class).findAll();
            if(oldWorkTables != null){
                for(WorkTable oldWorkTable:oldWorkTables){
                    String fid = (System.currentTimeMillis()) + "operation";
                    List<String> operationList = new ArrayList<>();
                    Util.setLog("OldCastTo","copyWorkTable");

                    // Children are found by the old work row's id in their wid column, before the
                    // new document exists.
                    List<com.wellatro.huasheng.db.olddb.AudioTable> oldAudioTables = dbUtils.selector(com.wellatro.huasheng.db.olddb.AudioTable.class).where("wid","=",oldWorkTable.getId()).findAll();
                    List<com.wellatro.huasheng.db.olddb.LinkTextTable> linkTextTables = dbUtils.selector(com.wellatro.huasheng.db.olddb.LinkTextTable.class).where("wid","=",oldWorkTable.getId()).findAll();
                    // The id returned here becomes the owner id for the audio and text rows copied
                    // below.
                    int workId = DbManager.getInstance().insertDocument("-1",oldWorkTable.ddate,oldWorkTable.time,oldWorkTable.rowPath,oldWorkTable.allPath,oldWorkTable.getThumbStr(),fid,Constant.ANNOTATION_MODE,System.currentTimeMillis(),0,0,0,0);

                    if(oldAudioTables != null){
                        for(com.wellatro.huasheng.db.olddb.AudioTable audioTable:oldAudioTables){
                            DbManager.getInstance().insertAudioTable(audioTable.getPath(), workId, audioTable.x, audioTable.y, audioTable.getBeginTime(), audioTable.duration,null);
                            // Entries follow copy order: all audio first, then text. Two audio
                            // clips and one text give ["audio_type","audio_type","text_type"].
                            operationList.add("audio_type");
                        }
                    }

                    if(linkTextTables != null){
                        for(com.wellatro.huasheng.db.olddb.LinkTextTable linkTextTable:linkTextTables){
                            operationList.add("text_type");
                            DbManager.getInstance().insertLinkTextTable(linkTextTable.content,linkTextTable.getX(),linkTextTable.getY(),""+workId,linkTextTable.getWidth(),linkTextTable.getHeight(),linkTextTable.getBeginTime(),null);
                        }
                    }

                    // ArrayList implements Serializable, so the cast succeeds; the list is cached
                    // under this document's fid.
                    BaseApplication.aCache.put(fid,(Serializable)operationList);

                }
                // Runs only after every row is copied; a DbException inside the loop jumps to the
                // catch and leaves the old tables in place.
                dropOldTable();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }


    /**
     * All five drops share one try, so the first drop that fails skips the rest.
     */
    private void dropOldTable() {
        try {
            dbUtils.dropTable(WorkTable.class);
            dbUtils.dropTable(com.wellatro.huasheng.db.olddb.AudioTable.class);
            dbUtils.dropTable(com.wellatro.huasheng.db.olddb.LinkTextTable.class);
            dbUtils.dropTable(com.wellatro.huasheng.db.olddb.DateTable.class);
            dbUtils.dropTable(TagTable.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
