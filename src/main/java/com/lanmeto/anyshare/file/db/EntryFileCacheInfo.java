package com.lanmeto.anyshare.file.db;

/**
 * One row of t_entryfile_base: the raw "docinfos" JSON of the entry documents last listed for a
 * user, read back when the server cannot be reached.
 */
public class EntryFileCacheInfo {
    public String userid;
    public String docinfos;

    public EntryFileCacheInfo(String userid, String docinfos) {
        this.userid = userid;
        this.docinfos = docinfos;
    }
}
