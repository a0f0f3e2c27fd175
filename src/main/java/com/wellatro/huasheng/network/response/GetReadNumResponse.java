/*
 * Reply model whose data is a list of entries, each pairing a docCode with an integer pv.
 * ResponseCastJsonParser is declared as its parser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.base.BaseResponse;
import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ResponseCastJsonParser.class)
public class GetReadNumResponse extends BaseResponse{
    /**
     * A list here, whereas the other response classes hold a single Data object.
     */
    public List<Data> data;
    public class Data{
        public String docCode;
        public int pv;
    }
}
