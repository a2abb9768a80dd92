package com.alririx.WRSGM.module.dvr_files.bean;

/**
 * The camera's file list (cmd 3015) when it holds one entry: XmlToJson then gives ALLFile as an
 * object, {"LIST":{"ALLFile":{"File":{"NAME":…,"FPATH":…,"SIZE":…}}}}.
 */
public class OneVideoListInfo {
    private LISTBean LIST;

    public LISTBean getLIST() {
        return LIST;
    }

    public static class LISTBean {
        private ALLFileBean ALLFile;

        public ALLFileBean getALLFile() {
            return ALLFile;
        }

        public static class ALLFileBean {
            private FileBean File;

            public FileBean getFile() {
                return File;
            }

            /**
             * The same fields as an entry of a longer list, so code that reads either kind can
             * treat it as VideoListInfo's FileBean.
             */
            public static class FileBean extends VideoListInfo.LISTBean.ALLFileBean.FileBean {
            }
        }
    }
}
