/*
 * Builds the JSON upload payload for one stored file by reading its pages, photos, audio clips,
 * linked texts and drawing strokes from the local database and the application cache.
 * parseFileInfo is the only entry point: it loads the file row, asks parsePage for one map per
 * page, and serializes the result with fastjson. Each page map gathers lists from the other parse
 * methods, which turn stored pixel coordinates into dp and millisecond timestamps into seconds
 * strings. Annotation files carry texts and shape tools, while other files carry speak strokes and
 * an empty texts value.
 */
package com.wellatro.huasheng.view.huashengview;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.db.AudioTable;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.db.DrawToolTable;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.db.LinkTextTable;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.JsonHelper;
import com.wellatro.huasheng.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

/**
 * Package-private singleton that holds no per-call state, so one instance serves every file.
 */
class UploadParser {
    private static final String PAGE = "page";
    private static final String PHOTOS = "photos";
    private static final String TOOLS = "tools";
    private static final String SOUNDS = "sounds";
    private static final String KEY = "key";
    private static final String COVER_KEY = "cover_key";
    private static final String TEXTS = "texts";
    private static final String CREATE_TIME = "createTime";
    /**
     * Short keys such as "w" and "h" name page, photo, sound and text boxes, while tool maps use
     * TOOLS_WIDTH ("width") for stroke size.
     */
    private static final String X = "x";
    private static final String Y = "y";
    private static final String WIDTH = "w";
    private static final String BEGIN_TIME = "beginTime";
    private static final String NODE_BEGIN_TIME = "t";
    private static final String DURATION = "duration";
    private static final String PAINT_COLOR = "color";
    private static final String TYPE = "type";
    private static final String NODES = "nodes";
    private static final String TOOLS_WIDTH = "width";
    private static final String TEXT_CONTENT = "title";
    private static final String HEIGHT = "h";
    private static final String Tw = "total_w";
    private static final String Th = "total_h";
    private static final int TYPE_DRAW = 1;
    private static final int TYPE_SPEAK = 2;
    public static UploadParser instance;
    private static final String TAG = UploadParser.class.getSimpleName();

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static UploadParser getInstance() {
        if (instance == null) {
            instance = new UploadParser();
        }
        return instance;
    }

    private UploadParser() {
    }

    /**
     * 解析文件信息
     */
    String parseFileInfo(int fid) {
        //文件信息
        //创建一个json
        HashMap<String, Object> defaultInfo = new HashMap<>();
        //查询文件信息
        DbManager dbManager = DbManager.getInstance();
        // The row is dereferenced directly below, so fid must name an existing file.
        FileTable fileTable = dbManager.getModel(FileTable.class, "id", "=", fid);
        Log.d(TAG, "parseFileInfo: "+fileTable.cover);
        //获取文件类型

        int type = fileTable.type;
        //解析page
        defaultInfo.put(PAGE, parsePage(fid, type));

        //判断类型
        if (type == Constant.ANNOTATION_MODE) {

            // TYPE 1 marks an annotation file and TYPE 2 any other mode, matching the branch
            // parsePage takes for the same type.
            defaultInfo.put(TYPE, 1);
        } else {

            defaultInfo.put(TYPE, 2);
        }


        // Null entries inside the nested maps are left out by fastjson's default serialization, so
        // a null sounds list drops the "sounds" key.
        String json = JSON.toJSONString(defaultInfo);
        Log.d("uploadParser", "json:" + json);
        return json;
    }

    /**
     * 解析page信息
     */
    private List<HashMap<String, Object>> parsePage(int fid, int type) {
        List<HashMap<String, Object>> list = new ArrayList<>();

        DbManager dbManager = DbManager.getInstance();
        // Each DocumentTable row whose fid matches becomes one element of the page list, in the
        // order the query returns them.
        List<DocumentTable> workTables = dbManager.getModels(DocumentTable.class, "fid", "=", fid);
        assert workTables != null;
        for (DocumentTable work : workTables) {

            List<HashMap<String, Object>> photo = parsePhoto(work.getId(), work.finishKey);

            List<HashMap<String, Object>> texts = parseTexts(work.getId());

            List<HashMap<String, Object>> sounds = parseSound(work.getId());

            List<HashMap<String, Object>> tools = parseTools(work.getId());
            HashMap<String, Object> pageMap;
            // Annotation pages send parsed texts and shape tools, while other pages send speak
            // strokes in place of tools and null texts, which createPageMap turns into "".
            if (type == Constant.ANNOTATION_MODE) {
                // The same realWidth/realHeight are passed both as the page box and as the totals,
                // so "w" equals "total_w" and "h" equals "total_h".
                pageMap = createPageMap(photo, texts, sounds, tools, castMiilToSecond(work.beginTime), work.realX, work.realY,
                        work.realWidth, work.realHeight,work.realWidth,work.realHeight);

            } else {
                List<HashMap<String, Object>> speakTool = getSpeakTool(work.getId());
                pageMap = createPageMap(photo, null, sounds, speakTool, castMiilToSecond(work.beginTime), work.realX, work.realY,
                        work.realWidth, work.realHeight,work.realWidth,work.realHeight);
            }
            list.add(pageMap);

        }
        return list;
    }

    /**
     * 创建page的HashMap
     */
    private HashMap<String, Object> createPageMap(List<HashMap<String, Object>> photo, List<HashMap<String, Object>> texts,
                                                  List<HashMap<String, Object>> sound, List<HashMap<String, Object>> tools,
                                                  String beginTime, int x, int y, int iWidth, int iHeight, int width, int height) {
        HashMap<String, Object> pageMap = new HashMap<>();
        pageMap.put(PHOTOS, photo);
        // A null texts or tools list is written as an empty string instead of a list.
        pageMap.put(TEXTS, texts == null ? "" : texts);
        pageMap.put(SOUNDS, sound);
        pageMap.put(TOOLS, tools == null ? "" : tools);
        pageMap.put(CREATE_TIME, beginTime);
        // Page x and y are sent as stored, while all four size values below are converted to dp.
        pageMap.put(X, x);
        pageMap.put(Y, y);
        pageMap.put(WIDTH, pxCastDp(iWidth));
        pageMap.put(HEIGHT, pxCastDp(iHeight));
        pageMap.put(Th, pxCastDp(height));
        pageMap.put(Tw, pxCastDp(width));
        return pageMap;
    }




    /**
     * 解析图像信息
     */
    private List<HashMap<String, Object>> parsePhoto(int wid, String finishKey) {
        //创建一个list
        List<HashMap<String, Object>> photos = new ArrayList<>();
        //创建一个photo的map

        DbManager dbManager = DbManager.getInstance();
        //创建图片的json对象
        DocumentTable work = dbManager.getModel(DocumentTable.class, "id", "=", wid);
        // Each page yields exactly one photo entry, re-read from the DocumentTable row by its id.
        HashMap<String, Object> map = new HashMap<>();
        map.put(WIDTH, pxCastDp(work.realWidth));
        map.put(HEIGHT, pxCastDp(work.realHeight));
        map.put(X, pxCastDp(work.photoX));
        map.put(Y, pxCastDp(work.photoY));
        map.put(KEY, finishKey);
        // Both key and cover_key carry the page's finishKey.
        map.put(COVER_KEY,finishKey);
        photos.add(map);

        return photos;
    }

    /**
     * 解析背景音乐
     */
    private List<HashMap<String, Object>> parseSound(int wid) {
        //创建list
        List<HashMap<String, Object>> sounds = new ArrayList<>();
        try {
            //查询数据库
            List<AudioTable> audioTables = DbManager.getInstance().dbUtils.selector(AudioTable.class)
                    .where("wid", "=", wid).findAll();
            // No rows gives null instead of an empty list, so the page's sounds value is null too.
            if (audioTables == null || audioTables.size() == 0) {
                sounds = null;
            } else {
                for (AudioTable audio : audioTables) {
                    //创建声音的map
                    HashMap<String, Object> item = new HashMap<>();
                    if (audio.x != null) {
                        // Coordinates are stored as float strings. For example "120.7" parses to
                        // 120.7, is cast down to 120, then converted to dp.
                        item.put(X, pxCastDp((int) Float.parseFloat(audio.x)));
                    } else {
                        item.put(X, 0);
                    }
                    if (audio.y != null) {
                        item.put(Y, pxCastDp((int) Float.parseFloat(audio.y)));
                    } else {
                        item.put(Y, 0);
                    }
                    // A missing duration is sent as the string "0".
                    item.put(DURATION, audio.duration == null ? "0" : audio.duration);
                    // beginTime must be a numeric string. A null or non-numeric value throws
                    // NumberFormatException, which the DbException handler below does not catch.
                    String s = castMiilToSecond(Long.parseLong(audio.beginTime));
                    item.put(BEGIN_TIME, s);
                    // Sound icons get a fixed 40 by 40 box regardless of the stored row.
                    item.put(WIDTH, 40);
                    item.put(HEIGHT, 40);
                    item.put(KEY, audio.key);
                    sounds.add(item);
                }
                audioTables.clear();
            }
        } catch (DbException e) {
            // A query failure is reported the same way as having no audio: a null list.
            sounds = null;
        }
        return sounds;
    }

    /**
     * 解析工具
     */
    private List<HashMap<String, Object>> parseTools(int wid) {
        //创建list
        List<HashMap<String, Object>> tools = new ArrayList<>();

        try {
            //查询操作集合
            DocumentTable work = DbManager.getInstance().dbUtils.selector(DocumentTable.class)
                    .where("id", "=", wid).findFirst();
            // The cached object under the page's operationKey is the ordered list of operation
            // names, one per drawn tool.
            List<String> toolsBeen = (List<String>) BaseApplication.aCache.getAsObject(work.operationKey);
            //查询画笔的集合
            List<DrawToolTable> drawToolTableList = DbManager.getInstance().dbUtils.selector(DrawToolTable.class)
                    .where("wid", "=", wid).orderBy("id", false).findAll();

            // A missing operation list gives null tools even if draw-tool rows exist.
            if (toolsBeen == null) {
                tools = null;
            } else {
                //遍历进行解析
                for (String tool : toolsBeen) {
                    // Every recognized name takes the first remaining row and removes it, so there
                    // must be at least as many rows as recognized names or get(0) throws.
                    // Unrecognized names are skipped without consuming a row.
                    switch (tool) {
                        case "rect_type":
                            //获取第一张画笔
                            DrawToolTable rect = drawToolTableList.get(0);
                            tools.add(createToolMap(castMiilToSecond(rect.beginTime), Integer.parseInt(rect.paintColor), Constant.TOOL_RECT, Integer.parseInt(rect.paintSize),
                                    getToolNode(rect)));
                            drawToolTableList.remove(0);
                            break;
                        case "circle_type":

                            DrawToolTable circle = drawToolTableList.get(0);

                            tools.add(createToolMap(castMiilToSecond(circle.beginTime), Integer.parseInt(circle.paintColor), Constant.TOOL_CIRCLE, Integer.parseInt(circle.paintSize),
                                    getToolNode(circle)));
                            drawToolTableList.remove(0);
                            break;
                        case "arrow_type":

                            DrawToolTable arrows = drawToolTableList.get(0);

                            tools.add(createToolMap(castMiilToSecond(arrows.beginTime), Integer.parseInt(arrows.paintColor), Constant.TOOL_ARROW, Integer.parseInt(arrows.paintSize),
                                    getToolNode(arrows)));

                            drawToolTableList.remove(0);
                            break;
                        case "line_type":
                            DrawToolTable line = drawToolTableList.get(0);

                            tools.add(createToolMap(castMiilToSecond(line.beginTime), Integer.parseInt(line.paintColor), Constant.TOOL_LINE, Integer.parseInt(line.paintSize),
                                    getToolNode(line)));

                            drawToolTableList.remove(0);
                            break;
                        // "make_type" is sent with the Constant.TOOL_MASK type.
                        case "make_type":
                            DrawToolTable make = drawToolTableList.get(0);
                            tools.add(createToolMap(castMiilToSecond(make.beginTime), Integer.parseInt(make.paintColor), Constant.TOOL_MASK, Integer.parseInt(make.paintSize),
                                    getToolNode(make)));
                            drawToolTableList.remove(0);
                            break;
                        case "draw_type":
                            DrawToolTable draw = drawToolTableList.get(0);
                            // Freehand strokes read color, size and point list from the JSON
                            // stored in drawStepInfo, not from the row's paintColor/paintSize
                            // columns.
                            JSONObject info = new JSONObject(draw.drawStepInfo);
                            HashMap<String, Object> drawToolMap = JsonHelper.toMap(info);
                            // The Path entry is a list of "x,y" strings, which getNode turns into
                            // nodes with time "0".
                            tools.add(createToolMap(castMiilToSecond(draw.beginTime), (int) drawToolMap.get("Color"), Constant.TOOL_PAINT, (int) drawToolMap.get("DrawSize"),
                                    getNode((List<String>) drawToolMap.get("Path"))));
                            drawToolTableList.remove(0);
                            break;
                    }
                }

            }
        } catch (DbException e) {
            // On a database or JSON error, the tools collected so far are still returned.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tools;
    }

    /**
     * 解析文本信息
     */
    private List<HashMap<String, Object>> parseTexts(int wid) {

        //1.创建list，返回最终的结果
        List<HashMap<String, Object>> finalTexts = new ArrayList<>();

        //2.查询决定，若无则为null
        try {
            // Texts are read in id order, and a null query result becomes a null list.
            List<LinkTextTable> linkTextTableList = DbManager.getInstance().dbUtils.selector(LinkTextTable.class)
                    .where("wid", "=", wid).orderBy("id", false).findAll();
            if (linkTextTableList == null) {
                finalTexts = null;
            } else {


                for (LinkTextTable linkText : linkTextTableList) {
                    //创建一个HashMap对象
                    HashMap<String, Object> textMap = new HashMap<>();
                    textMap.put(BEGIN_TIME, castMiilToSecond(Long.parseLong(linkText.beginTime)));
                    // Text width and height are sent as stored, while x and y are parsed as
                    // floats, truncated and converted to dp.
                    textMap.put(HEIGHT, linkText.height);
                    textMap.put(WIDTH, linkText.width);
                    textMap.put(X, pxCastDp((int) Float.parseFloat(linkText.x)));
                    textMap.put(Y, pxCastDp((int) Float.parseFloat(linkText.y)));
                    textMap.put(TEXT_CONTENT, linkText.content);
                    finalTexts.add(textMap);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return finalTexts;
    }

    /**
     * px转dp
     */
    private int pxCastDp(int px) {
        // Conversion goes through the application context, so the result depends on the device's
        // display density.
        return Util.px2dip(BaseApplication.getApplication(), px);

    }

    /**
     * 根据画笔颜色来提取RGB
     */
    private HashMap<String, Integer> colorCastToRGB(int color) {

        // Util.castColor's first three elements are taken as the red, green and blue parts of the
        // packed color.
        int[] rgb = Util.castColor(color);
        HashMap<String, Integer> RGB = new HashMap<>();
        RGB.put("R", rgb[0]);
        RGB.put("G", rgb[1]);
        RGB.put("B", rgb[2]);
        return RGB;
    }

    /**
     * 解析画笔的node
     */
    private List<HashMap<String, Object>> getNode(List<String> tempQuadCoordinateList) {
        //创建list对象，用来存放数据
        List<HashMap<String, Object>> list = new ArrayList<>();
        //遍历
        for (String coordinate : tempQuadCoordinateList) {
            // Each point string splits on the comma. For example "120,45" gives x 120 and y 45
            // before dp conversion.
            String[] temp = coordinate.split(",");
            // Freehand points carry no per-point time, so each gets "0".
            list.add(createSpeakNodeMap(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), "0"));
        }
        return list;
    }

    /**
     * 获取工具node
     */
    private List<HashMap<String, Object>> getToolNode(DrawToolTable drawToolTable) {
        //创建一个集合对象
        List<HashMap<String, Object>> drawToolNode = new ArrayList<>();

        //获取起始的坐标
        drawToolNode.add(createSpeakNodeMap(Integer.parseInt(drawToolTable.sX), Integer.parseInt(drawToolTable.sY), castMiilToSecond(drawToolTable.beginTime)));
        //获取结束坐标
        drawToolNode.add(createSpeakNodeMap(Integer.parseInt(drawToolTable.eX), Integer.parseInt(drawToolTable.eY), castMiilToSecond(drawToolTable.beginTime)));

        // The sX/sY/eX/eY strings must be integer text, or Integer.parseInt throws.
        return drawToolNode;
    }

    /**
     * 解析speaktool
     */
    private List<HashMap<String, Object>> getSpeakTool(int wid) {
        //创建list对象，保存所有数据
        List<HashMap<String, Object>> speakTools = new ArrayList<>();
        //创建一个节点集合
        List<HashMap<String, Object>> nodes = new ArrayList<>();
        //从数据库中查询speak的路径
        List<HashMap<String, Object>> speakPaths = DbManager.getInstance().getSpeakPath(wid);
        //time用来记录起始时刻
        long time = 0;
        //进行遍历
        if (speakPaths == null) {
            // A null path list from the database gives null tools for the page.
            speakTools = null;
        } else {
            for (HashMap<String, Object> speak : speakPaths) {
                // Every point is added to the current stroke's node list, including the point that
                // ends it.
                nodes.add(createSpeakNodeMap(Integer.parseInt("" + speak.get("ex")), Integer.parseInt("" + speak.get("ey")), castMiilToSecond((long) speak.get("beginTime"))));
                // time holds the first point's beginTime of the current stroke and resets to 0
                // after the stroke is emitted.
                if (time == 0) {
                    time = Long.parseLong("" + speak.get("beginTime"));
                }
                // isUp closes a stroke. For example, points at t1, t2 and t3 with isUp only on t3
                // give one tool with three nodes and begin time t1. Points after the last isUp are
                // not emitted.
                if ((boolean) speak.get("isUp")) {
                    //创建一个工具map
                    speakTools.add(createToolMap(castMiilToSecond(time), Integer.parseInt("" + speak.get("color")), Constant.TOOL_SPEAK_PAINT, Integer.parseInt("" + speak.get("size")), nodes));
                    // A fresh list is needed because the previous one is now owned by the emitted
                    // tool map.
                    nodes = new ArrayList<>();
                    time = 0;
                }
            }
            speakPaths.clear();
        }


        return speakTools;
    }

    /**
     * 生成speakTool节点
     */
    private HashMap<String, Object> createSpeakNodeMap(int x, int y, String second) {
        HashMap<String, Object> node = new HashMap<>();
        node.put(X, pxCastDp(x));
        node.put(Y, pxCastDp(y));
        node.put(NODE_BEGIN_TIME, second);

        return node;
    }

    /**
     * Turns a millisecond count into a seconds string by inserting a dot after the first ten
     * digits.
     */
    private String castMiilToSecond(long millSecond) {
        String time;
        // 0 is written as "0". Any other value must have at least ten digits, or substring throws.
        if (millSecond == 0) {
            time = 0 + "";
        } else {
            // Example: 1234567890123 splits into "1234567890" and "123", giving "1234567890.123".
            // A value with exactly ten digits ends with a bare dot.
            String bSecond = ("" + millSecond).substring(0, 10);
            String aSecond = ("" + millSecond).substring(10);
            time = bSecond + "." + aSecond;
        }
        return time;
    }

    /**
     * 创建一个tool的map
     */
    private HashMap<String, Object> createToolMap(String beginTime, int color, int type, int size, List<HashMap<String, Object>> nodes) {
        HashMap<String, Object> drawTool = new HashMap<>();
        drawTool.put(BEGIN_TIME, beginTime);
        // Color is sent as an R/G/B map rather than as the packed int.
        drawTool.put(PAINT_COLOR, colorCastToRGB(color));
        drawTool.put(TYPE, type);
        // size is stored under "width" (TOOLS_WIDTH), separate from the "w" box key used
        // elsewhere.
        drawTool.put(TOOLS_WIDTH, size);
        drawTool.put(NODES, nodes);
        return drawTool;
    }



}
