/*
 * Holds one file part for a form upload: the form field name, the raw bytes, the file name and the
 * content type. The content type defaults to text/plain when null is passed. The data array
 * reference is stored as given. The description is kept but has no getter here.
 */
package com.weltatra.android.sdk.util;

public class UploadFile {	
        private byte[] data;
        private String formName;
        private String fileName;
        private String contentType = "text/plain";

        public UploadFile(String formName, byte[] data, String description,
                          String fileName, String contentType) {
            this.data = data;
            this.formName = formName;
            this.fileName = fileName;
            this.description = description;
            if (contentType != null)
                this.contentType = contentType;
        }
        /**
         * @return Returns the data.
         */
        public byte[] getData() {
            return this.data;
        }
        /**
         * @return Returns the formName.
         */
        public String getFormName() {
            return this.formName;
        }
        /**
         * @return Returns the fileName.
         */
        public String getFileName() {
            return this.fileName;
        }
        private String description;


}
