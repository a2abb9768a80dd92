package com.alririx.WRSGM.module.dvr_files.bean;

import java.util.List;

/**
 * The camera's file list (cmd 3015) as Gson reads it from XmlToJson's JSON when ALLFile holds
 * several entries: {"LIST":{"ALLFile":[{"File":{"NAME":…,"FPATH":…,"SIZE":…}},…]}}. A list of one
 * entry has ALLFile as an object and is read with OneVideoListInfo. Other File fields are not read.
 */
public class VideoListInfo {
    private LISTBean LIST;

    public LISTBean getLIST() {
        return LIST;
    }

    public static class LISTBean {
        private List<ALLFileBean> ALLFile;

        public List<ALLFileBean> getALLFile() {
            return ALLFile;
        }

        public static class ALLFileBean {
            private FileBean File;

            public FileBean getFile() {
                return File;
            }

            /**
             * NAME is the file name, FPATH its path on the card (A:\CARDV\MOVIE\…, locked clips
             * under RO), SIZE its length in bytes (XmlToJson gives it as text, which Gson reads as
             * a number).
             */
            public static class FileBean {
                private String NAME;
                private String FPATH;
                private int SIZE;

                public String getNAME() {
                    return NAME;
                }

                public String getFPATH() {
                    return FPATH;
                }

                public int getSIZE() {
                    return SIZE;
                }
            }
        }
    }
}
