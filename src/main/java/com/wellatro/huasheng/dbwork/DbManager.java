/*
 * Keeps a local SQLite store of dates, works, tags, audio clips and link-text boxes through one
 * xUtils DbUtils handle, and deletes the files that work and audio rows point to. init must run
 * before any other call, because every query goes through dbUtils and init is what creates it. A
 * work keeps its tags in a tid string of ids, each wrapped in its own commas, such as ",3,,7,".
 * Tag lookups match it with LIKE '%,id,%' and tag edits rebuild that string. Audio and link-text
 * rows point to their work by wid, and a work ties to a date row through its ddate text. Most
 * methods catch DbException, print it and fall back to null, 0 or doing nothing.
 */
package com.wellatro.huasheng.dbwork;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one shared instance, created on the first getInstance call with no locking around the null
 * check.
 */
public class DbManager
{
    /**
     * Copied from dbUtils at the end of init, so it is null until init has run.
     */
    public DbUtils.DaoConfig daoConfig;
    public DbUtils dbUtils;
    public static DbManager instance;
    
    public static DbManager getInstance()
    {
        if(instance == null)
        {
            instance = new DbManager();
        }
        return instance;
    }
    
    private DbManager()
    {
        
    }
    
    /**
     * Opens or creates huasheng.db under Constant.DB_PATH at schema version 1, with an upgrade
     * listener that does nothing. It must be called once before any query method, since every
     * other method uses dbUtils.
     */
    public void init()
    {
        dbUtils = DbUtils.create(BaseApplication.getApplication(), // 上下文
            Constant.DB_PATH, // 保存路径
            "huasheng.db", // 数据库名
            1,// 数据库版本
            new DbUtils.DbUpgradeListener()
            {
                @Override
                public void onUpgrade(DbUtils db, int oldVersion, int newVersion)
                {
                }
            });
        
        daoConfig = dbUtils.getDaoConfig();
    }
    
    /*
     * 插入日期数据
     */
    public void insertDateTable(String date)
    {
        try
        {
            DateTable dt = dbUtils.findFirst(Selector.from(DateTable.class).where("date", "=", date));
            if(dt == null)
            {
                dt = new DateTable();
                dt.setDate(date);
                saveDb(dt);
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes only the date row with this id; works whose ddate names that date keep their rows.
     */
    public void deleteDateTable(int did)
    {
        try
        {
            dbUtils.delete(DateTable.class, WhereBuilder.b("id", "=", did));
            
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    /*
     * 插入作品数据
     */
    public int insertWorkTable(boolean isUpload, String all_path, String date, String row_path, int tagids, String time, String thumbStr, String whiteStr, String bgstr)
    {
        WorkTable wt = new WorkTable();
        wt.setUpload(isUpload);
        wt.setAllPath(all_path);
        wt.setDdate(date);
        wt.setRowPath(row_path);
        wt.setThumbStr(thumbStr);
        wt.setWhiteStr(whiteStr);
        // A tag id of 0 means no tag; any other id starts tid as that id wrapped in commas, so 5
        // gives ",5,".
        if(tagids != 0)
        {
            wt.setTid("," + tagids + ",");
        }
        wt.setTime(time);
        wt.setMd5("");
        saveDb(wt);
        try
        {
            wt = dbUtils.findFirst(Selector.from(WorkTable.class).where("all_path", "=", all_path));
            if(wt != null)
            {
                return wt.getId();
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Saves one audio row tied to work wid, storing each value as given, nulls included.
     */
    public void insertAudioTable(String path, int wid, String x, String y, String beginTime, String duration)
    {
        AudioTable at = new AudioTable();
        at.setPath(path);
        at.setWid(wid);
        at.setX(x);
        at.setY(y);
        at.setBeginTime(beginTime);
        at.setDuration(duration);
        saveDb(at);
    }
    
    /*
     * 插入tag数据
     */
    public int[] insertTagTable(String[] name, boolean flag, int workID)
    {
        int[] t_id = new int[name.length];// name 有几个就给id分几个
        int k = 0;
        for(String n : name)
        {
            if(n != null && !n.equals(""))
            {
                try
                {
                    TagTable tt = dbUtils.findFirst(Selector.from(TagTable.class).where("name", "=", n));
                    
                    if(tt != null)
                    {
                        tt.setHits(tt.getHits() + 1);
                        dbUtils.update(tt);
                    }
                    else
                    {
                        tt = new TagTable();
                        tt.setName(n);
                        tt.setHits(1);
                        saveDb(tt);
                        // The new tag is read back by name to get the id the database assigned to
                        // it.
                        tt = dbUtils.findFirst(Selector.from(TagTable.class).where("name", "=", n));
                    }
                    if(flag)
                    {
                        // updateWorkTableWhereId always writes its upload argument, so linking a
                        // tag here also sets the work's upload flag to true.
                        updateWorkTableWhereId(workID, true, null, null, null, tt.getId(), null, null, null,
                                null, null);
                    }
                    // k advances only for names that got this far, which keeps the filled slots
                    // contiguous.
                    t_id[k++] = tt.getId();
                }
                catch (DbException e)
                {
                    e.printStackTrace();
                }
            }
            
        }
        return t_id;
        
    }
    
    /*
     * 传一个tagId 获取这个tag关联的作品的个数
     */
    public int getRelatedTagNum(List<String> tagId)
    {
        int sum = 0;
        List<DateTable> allDateTables = selectDateTable();
        if(allDateTables == null || allDateTables.size() == 0)
        {
            return 0;
        }
        for(int i = 0;i < allDateTables.size();i++ )
        {
            DateTable dateTable = allDateTables.get(i);
            List<WorkTable> workTableList = null;
            if(tagId != null && tagId.size() > 0)
            {
                workTableList = getInstance().fillterWork(tagId, dateTable.getDate());
            }
            if(workTableList != null && !workTableList.isEmpty())
            {
                sum += workTableList.size();
            }
        }
        return sum;
    }
    
    /**
     * Gives the same count for a single tag id by wrapping it in a one-element list.
     */
    public int getRelatedTagNum(String tagId)
    {
        List<String> tagIdList = new ArrayList<String>();
        tagIdList.add(tagId);
        int sum = 0;
        List<DateTable> allDateTables = selectDateTable();
        if(allDateTables == null || allDateTables.size() == 0)
        {
            return 0;
        }
        for(int i = 0;i < allDateTables.size();i++ )
        {
            DateTable dateTable = allDateTables.get(i);
            List<WorkTable> workTableList = null;
            if(tagIdList != null && tagIdList.size() > 0)
            {
                workTableList = getInstance().fillterWork(tagIdList, dateTable.getDate());
            }
            if(workTableList != null && !workTableList.isEmpty())
            {
                sum += workTableList.size();
            }
        }
        return sum;
    }
    
    /*
     * 删除tag 需要把删除的标签id从所有的带有这个标签id的作品中删除
     */
    public void deleteTag(String tagId)
    {
        try
        {
            dbUtils.delete(TagTable.class, WhereBuilder.b("id", "=", tagId));
            
            List<WorkTable> worktables = dbUtils.findAll(WorkTable.class);
            if(worktables != null && worktables.size() > 0)
            {
                for(WorkTable work : worktables)
                {
                    
                    String tids = work.getTid();
                    if(tids == null || tids.equals(""))
                    {
                        continue;
                    }
                    // Splitting ",3,,7," gives ["", "3", "", "7"]; the empty pieces are skipped
                    // below.
                    String[] temp = tids.split(",");
                    String tidnew = "";
                    if(temp == null || temp.length <= 0)
                    {
                        continue;
                    }
                    for(String id : temp)
                    {
                        if(!id.equals("" + tagId) && !id.equals(""))
                        {
                            tidnew += "," + id + ",";
                        }
                    }
                    // The work is updated whenever its tag list changed, including to an empty
                    // list when the removed tag was the only one.
                    if(!tidnew.equals(tids))
                    {
                        work.setTid(tidnew);
                        dbUtils.update(work);
                    }
                }
                
            }
            
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    /*
     * 标签关联作品
     * 
     * 传入的tag是所有的标签，workid是这个作品id
     */
    public void tagRelateWork(int tagId, int workid)
    {
        updateWorkTableWhereId(workid, true, null, null, null, tagId, null, null, null, null, null);
    }
    
    /*
     * 其它标签不与这个作品关联
     */
    public void clearTagUnRelateWork(List<String> tagIdList, int workid)
    {
        try
        {
            WorkTable work = dbUtils.findFirst(Selector.from(WorkTable.class).where("id", "=", workid));
            if(work == null)
            {
                return;
            }
            if(tagIdList == null || tagIdList.size() == 0)
            {
                work.setTid("");
            }
            else
            {
                // Reads the field directly; a work whose tid was never set is treated as having
                // no tags.
                String[] originalTags = (work.tid == null ? "" : work.tid).split(",");
                boolean delete = true;
                String tidnew = "";
                for(String originalTag : originalTags)
                {
                    if(!originalTag.equals(""))
                    {
                        // Reset for each stored id, so one id's result does not carry over to the
                        // next.
                        delete = true;
                        for(String tag : tagIdList)
                        {
                            if(originalTag.equals(tag))
                            {
                                delete = false;
                                break;
                            }
                        }
                        if(!delete)
                        {
                            tidnew += "," + originalTag + ",";
                        }
                    }
                    
                }
                work.setTid(tidnew);
            }
            dbUtils.update(work);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    /*
     * 增加这个tag的点击数
     */
    public void addTagHits(int tagId)
    {
        try
        {
            TagTable tt = dbUtils.findFirst(Selector.from(TagTable.class).where("id", "=", tagId));
            if(tt != null)
            {
                tt.setHits(tt.getHits() + 1);
                dbUtils.update(tt);
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 查询所有tag，needMost为true时只取点击数最多的5个
     */
    public List<TagTable> selectTag(boolean needMost)
    {
        List<TagTable> tagList = null;
        try
        {
            tagList = dbUtils.findAll(Selector.from(TagTable.class).orderBy("hits", true));
            if(tagList == null)
            {
                return null;
            }
            if(!needMost || tagList.size() <= 5)
            {
                return tagList;
            }
            // Copies only the first five entries, which are the five with the most hits.
            List<TagTable> toFill = new ArrayList<TagTable>();
            for(int i = 0;i < 5;i++ )
            {
                toFill.add(tagList.get(i));
            }
            return toFill;
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 根据id查询tag对象
     */
    public List<TagTable> selectTagByTid(String[] tagId)
    {
        List<TagTable> tagList = new ArrayList<TagTable>();
        TagTable tag = null;
        try
        {
            for(String id : tagId)
            {
                if(id != null && !id.equals(""))
                {
                    tag = dbUtils.findFirst(Selector.from(TagTable.class).where("id", "=", id));
                    if(tag != null)
                    {
                        tagList.add(tag);
                    }
                }
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return tagList;
    }
    
    /**
     * 查询所有date表 ddate是string类型，先选择多个天，在根据多个天去选择内容
     */
    public List<DateTable> selectDateTable()
    {
        List<DateTable> dateTableList = null;
        try
        {
            dateTableList = dbUtils.findAll(Selector.from(DateTable.class).orderBy("date", true));
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return dateTableList;
    }
    
    // 修改作品上传状态
    public void changeWorkUpload(boolean flag, int workId)
    {
        updateWorkTableWhereId(workId, flag, null, null, null, 0, null, null, null, null, null);
    }
    
    /**
     * Loads the work by id and applies a partial update. upload is always written, while each
     * other field changes only when its argument is non-null, or non-zero in the case of tid.
     * Replacing all_path or row_path first deletes the old folder through FileUtil.DeleteFolder. A
     * tag id is appended only when it is not already present: ",3," plus 5 gives ",3,,5,", while
     * ",3," plus 3 stays ",3,".
     */
    public void updateWorkTableWhereId(int originalWorkId, boolean upload, String new_all_path, String ddate, String new_row_path, int tid, String time, String md5, String thumbStr, String whiteStr, String bgstr)
    {
        try
        {
            WorkTable work = dbUtils.findFirst(Selector.from(WorkTable.class)
                    .where("id", "=", originalWorkId));
            work.setUpload(upload);
            if(new_all_path != null)
            {
                // The old folder is deleted before the row is saved, so its files are gone even if
                // the update below throws.
                FileUtil.DeleteFolder(work.allPath);
                work.setAllPath(new_all_path);
            }
            
            if(ddate != null)
            {
                work.setDdate(ddate);
            }
            if(new_row_path != null)
            {
                FileUtil.DeleteFolder(work.rowPath);
                work.setRowPath(new_row_path);
            }
            if(tid != 0)
            {
                boolean hasTag = false;
                if(work.getTid() != null)
                {
                    String[] temp = work.getTid().split(",");
                    for(String t : temp)
                    {
                        // Compares text against each split piece, so 5 matches the piece in ",5,"
                        // but not the one in ",15,".
                        if((tid + "").equals(t))
                        {
                            hasTag = true;
                            break;
                        }
                    }
                    if(!hasTag)
                    {
                        work.setTid(work.getTid() + "," + tid + ",");
                    }
                }
                else
                {
                    work.setTid("," + tid + ",");
                }
                
            }
            if(time != null)
            {
                work.setTime(time);
            }
            if(md5 != null)
            {
                work.md5 = md5;
            }
            if(thumbStr != null)
            {
                work.thumbStr = thumbStr;
            }
            if(whiteStr != null)
            {
                work.whiteStr = whiteStr;
            }
            dbUtils.update(work);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        
    }
    
    // 更新音频的对应的id；
    public void updateOrInsertAudioTable(String originalPath, int wid, String x, String y, String beginTime, String duration )
    {
        if(originalPath == null)
        {
            return;
        }
        try
        {
            List<AudioTable> audios = dbUtils.findAll(Selector.from(AudioTable.class)
                    .where("wid", "=", wid));
            if(audios == null || audios.size() <= 0)
            {
                insertAudioTable(originalPath, wid, x, y, beginTime, duration);
            }
            else
            {
                int i = 0;
                for(;i < audios.size();i++ )
                {
                    if(originalPath.equals(audios.get(i).getPath()))
                    {
                        // Rows were selected by this same wid, so setting it here only writes back
                        // the value the row already has.
                        if(wid != 0)
                        {
                            audios.get(i).setWid(wid);
                        }
                        if(x != null)
                        {
                            audios.get(i).setX(x);
                        }
                        if(y != null)
                        {
                            audios.get(i).setY(y);
                        }
                        if(beginTime != null)
                        {
                            audios.get(i).setBeginTime(beginTime);
                        }
                        if(duration != null)
                        {
                            audios.get(i).setDuration(duration);
                        }
                        dbUtils.update(audios.get(i));
                        break;
                    }
                }
                // i equals the list size only when the loop ran to the end without a break, that
                // is, when no path matched.
                if(i == audios.size())
                {
                    insertAudioTable(originalPath, wid, x, y, beginTime, duration);
                }
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    // 删除指定音频 path是音频本身地址 workID是作品id
    public void deleteAudioTable(String path, String workId)
    {
        try
        {
            List<AudioTable> ats = dbUtils.findAll(Selector.from(AudioTable.class).where("wid", "=", workId));
            if(ats == null || ats.size() == 0)
            {
                return;
            }
            
            for(AudioTable at : ats)
            {
                if(at.getPath().equals(path))
                {
                    dbUtils.delete(at);
                    FileUtil.deleteFile(at.getPath());
                    break;
                }
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    /*
     * 过滤work 根据date和那些被选择的标签来过滤
     */
    public List<WorkTable> fillterWork(List<String> fillterTags, String date)
    {
        if(fillterTags != null && fillterTags.size() > 0)
        {
            WhereBuilder whereBuilder = WhereBuilder.b("ddate", "=", date);
            
            int index = 0;
            for(String tag : fillterTags)
            {
                if(index == 0)
                {
                    whereBuilder.and("tid", "LIKE", "%," + tag + ",%");
                }
                else
                {
                    whereBuilder.or("ddate", "=", date).and("tid", "LIKE", "%," + tag + ",%");
                }
                index++ ;
            }
            try
            {
                
                return dbUtils.findAll(Selector.from(WorkTable.class).where(whereBuilder).orderBy("time", true));
            }
            catch (DbException e)
            {
                e.printStackTrace();
            }
        }
        return null;
        
    }
    
    /*
     * 删除作品 ：删除work内容，音频内容，删除所有文件
     */
    public void deleteWork(int workId)
    {
        try
        {
            List<WorkTable> works = dbUtils.findAll(Selector.from(WorkTable.class)
                    .where("id", "=", workId));
            for(WorkTable work : works)
            {
                FileUtil.deleteFile(work.getRowPath());
                FileUtil.deleteFile(work.getAllPath());
                FileUtil.deleteFile(work.getThumbStr());
                FileUtil.deleteFile(work.getWhiteStr());
            }
            
            List<AudioTable> audios = dbUtils.findAll(Selector.from(AudioTable.class)
                    .where("wid", "=", workId));
            if(audios != null && audios.size() > 0)
            {
                for(AudioTable audio : audios)
                {
                    FileUtil.deleteFile(audio.getPath());
                }
            }
            dbUtils.delete(WorkTable.class, WhereBuilder.b("id", "=", workId));
            dbUtils.delete(AudioTable.class, WhereBuilder.b("wid", "=", workId));
            dbUtils.delete(LinkTextTable.class, WhereBuilder.b("wid", "=", workId));
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    /*
     * 清除无效的天数，即这一天没有任何作品与他绑定，删除他
     */
    public void clearNullDate()
    {
        // A failed date query returns null, in which case there is nothing to clear.
        List<DateTable> dateTables = selectDateTable();
        if(dateTables == null)
        {
            return;
        }
        for(DateTable dt : dateTables)
        {
            try
            {
                WorkTable wt = dbUtils.findFirst(Selector.from(WorkTable.class).where("ddate", "=", dt.getDate()));
                if(wt == null)
                {
                    dbUtils.delete(dt);
                }
            }
            catch (DbException e)
            {
                e.printStackTrace();
            }
            
        }
    }
    
    /**
     * Saves a new link-text row in which null arguments leave their columns null. Unlike
     * updateOrInsertLinkTextTable, it stores the text "null" as given.
     */
    public void insertLinkTextTable(String title, String content, String x, String y, String wid, String width, String height, String beginTime )
    {
        LinkTextTable linkTable = new LinkTextTable();
        if(title != null)
        {
            linkTable.title = title;
        }
        if(content != null)
        {
            linkTable.content = content;
        }
        if(x != null)
        {
            linkTable.x = x;
        }
        if(y != null)
        {
            linkTable.y = y;
        }
        if(wid != null)
        {
            linkTable.wid = wid;
        }
        if(width != null)
        {
            linkTable.setWidth(width);
        }
        if(height != null)
        {
            linkTable.setHeight(height);
        }
        if(beginTime != null)
        {
            linkTable.setBeginTime(beginTime);
        }
        saveDb(linkTable);
    }
    
    /**
     * Deletes the first link-text row of workId whose id, written as text, equals id; nothing
     * happens when no row matches.
     */
    public void deleteLinkTable(String id, String workId)
    {
        try
        {
            List<LinkTextTable> lts = dbUtils.findAll(Selector.from(LinkTextTable.class).where("wid", "=", workId));
            if(lts == null || lts.size() == 0)
            {
                return;
            }
            
            for(LinkTextTable lt : lts)
            {
                if((lt.getId() + "").equals(id))
                {
                    dbUtils.delete(lt);
                    break;
                }
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * When id is set and is not the text "null", it updates that row and returns, and does nothing
     * if no row has that id; Integer.parseInt requires id to be numeric. When there is no id, it
     * searches the rows of wid for one whose title equals title, updates the first match, and
     * inserts a new row if none matches. In both update paths, a field changes only when its
     * argument is neither null nor the text "null".
     */
    public void updateOrInsertLinkTextTable(String title, String content, String wid, String x, String y, String width, String height, String id, String beginTime )
    {
        try
        {
            if(id != null && !id.equals("null"))
            {
                LinkTextTable textTable = dbUtils.findFirst(Selector.from(LinkTextTable.class)
                        .where("id", "=", Integer.parseInt(id)));
                if(textTable != null)
                {
                    if(wid != null && !wid.equals("null"))
                    {
                        textTable.setWid(wid);
                    }
                    if(x != null && !x.equals("null"))
                    {
                        textTable.setX(x);
                    }
                    if(y != null && !y.endsWith("null"))
                    {
                        textTable.setY(y);
                    }
                    if(title != null && !title.equals("null"))
                    {
                        textTable.setTitle(title);
                    }
                    if(content != null && !content.equals("null"))
                    {
                        textTable.setContent(content);
                    }
                    if(width != null && !width.equals("null"))
                    {
                        textTable.setWidth(width);
                    }
                    if(height != null && !height.equals("null"))
                    {
                        textTable.setHeight(height);
                    }
                    if(beginTime != null && !beginTime.equals("null"))
                    {
                        textTable.setBeginTime(beginTime);
                    }
                    dbUtils.update(textTable);
                }
                return;
            }
            List<LinkTextTable> linkTables = dbUtils.findAll(Selector.from(LinkTextTable.class).where("wid",
                    "=", wid));
            if(linkTables == null || linkTables.size() <= 0)
            {
                insertLinkTextTable(title, content, x, y, wid, width, height, beginTime);
            }
            else
            {
                int i = 0;
                for(;i < linkTables.size();i++ )
                {
                    // The stored title is compared with the incoming title; a row with a null
                    // title throws a NullPointerException.
                    if(linkTables.get(i).getTitle().equals(title))
                    {
                        if(wid != null && !wid.equals("null"))
                        {
                            linkTables.get(i).setWid(wid);
                        }
                        if(x != null && !x.equals("null"))
                        {
                            linkTables.get(i).setX(x);
                        }
                        if(y != null && !y.equals("null"))
                        {
                            linkTables.get(i).setY(y);
                        }
                        if(title != null && !title.equals("null"))
                        {
                            linkTables.get(i).setTitle(title);
                        }
                        if(content != null && !content.equals("null"))
                        {
                            linkTables.get(i).setContent(content);
                        }
                        if(width != null && !width.equals("null"))
                        {
                            linkTables.get(i).setWidth(width);
                        }
                        if(height != null && !height.equals("null"))
                        {
                            linkTables.get(i).setHeight(height);
                        }
                        if(beginTime != null && !beginTime.equals("null"))
                        {
                            linkTables.get(i).setBeginTime(beginTime);
                        }
                        dbUtils.update(linkTables.get(i));
                        break;
                    }
                }
                // The loop leaves i at the list size only when no title matched, which is the case
                // that needs a new row.
                if(i == linkTables.size())
                {
                    insertLinkTextTable(title, content, x, y, wid, width, height, beginTime);
                }
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Shared insert used by the insert methods. A DbException is printed and swallowed here, so
     * callers get no sign that the row was not saved.
     */
    public void saveDb(Object obj)
    {
        try
        {
            dbUtils.save(obj);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Rebuilds the work and audio tables on the given handle so their schema follows the current
     * entity classes while their data is kept. It reads every row, drops both tables, recreates
     * them from the classes, then saves the rows back. The reads must come before the drops.
     */
    public void changeDb(DbUtils db)
    {
        try
        {
            List<WorkTable> wts = db.findAll(WorkTable.class);
            List<AudioTable> ats = db.findAll(AudioTable.class);
            db.dropTable(WorkTable.class);
            db.dropTable(AudioTable.class);
            db.createTableIfNotExist(WorkTable.class);
            db.createTableIfNotExist(AudioTable.class);
            db.saveAll(wts);
            db.saveAll(ats);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
}
