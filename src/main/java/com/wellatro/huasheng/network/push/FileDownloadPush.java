/*
 * Push payload: extra carries one file's type, document code, download link, name and MD5.
 */
package com.wellatro.huasheng.network.push;

public class FileDownloadPush {

    public Data extra;

    public class Data{
        public int type;
        public String docCode;
        public String downLink;
        public String fileName;
        public String fileMd5;
    }
}
