package com.galvito.module.authorization.entity;

/**
 * Description of the picture sent to the face-detection service (the multipart "message" part);
 * the service finds the uploaded file by face_name.
 */
public class FaceInfo {

    /**
     * data : {"face":{"face_name":""}}
     */

    private DataBean data = new DataBean();

    /**
     * Only face_name can be set; the nested beans are built up front, so data.face is never null.
     */
    public void setFaceInfo(String name) {
        data.face.face_name = name;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private FaceBean face = new FaceBean();

        public FaceBean getFace() {
            return face;
        }

        public static class FaceBean {
            private String face_name = "";

            public String getFace_name() {
                return face_name;
            }
        }
    }
}
