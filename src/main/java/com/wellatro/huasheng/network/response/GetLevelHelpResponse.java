/*
 * Holds a title row and a list of info rows under data; parsed by ResponseCastJsonParser, and the
 * whole nested tree implements Serializable so it can travel through Java serialization.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 获取等级说明
 */
@HttpResponse(parser = ResponseCastJsonParser.class)
public class GetLevelHelpResponse extends BaseResponse implements Serializable {
    public Data data;

    public class Data implements Serializable {
        public Title title;
        public List<Info> info;

        public class Title implements Serializable {
            public String grade;
            public String sharePlan;
            public String money;
        }

        public class Info implements Serializable {
            public String grade;
            /**
             * An int here, while Title.sharePlan is a string; money is a string in both.
             */
            public int sharePlan;
            public String money;
            /**
             * Three separate integer values per info row.
             */
            public int R;
            public int G;
            public int B;
        }
    }
}
