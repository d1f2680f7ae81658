/*
 * Holds the request for an ID card check as a tree of beans whose field names and defaults match
 * the sample JSON in the comments: identify, then data with is_compare, is_upload, a face part and
 * a front part, each part with a name and a width/height scale. All nested objects are created up
 * front, so setFace and setIDCardFront can write a name and size through the tree without null
 * checks. Getters return the live nested objects, so changes made through them show up in this
 * instance.
 */
package com.galvito.module.room.entity;

public class CheckIDCardInfo {

    /**
     * identify : 60
     * data : {"is_compare":1,"is_upload":0,"face":{"face_name":"","scale":{"width":0,"height":0},"is_get_property":0,"is_get_rect":0},"front":{"front_name":"","scale":{"width":0,"height":0}}}
     */

    private int identify = 60;
    /**
     * Replacing it with null through setData, or replacing its face, front or scale parts with
     * null, makes setFace and setIDCardFront throw NullPointerException.
     */
    private DataBean data = new DataBean();

    /**
     * Writes into the existing FaceBean and its ScaleBean in place; is_get_property and
     * is_get_rect keep whatever values they already have, which is 0 by default.
     */
    public void setFace(String name, int width, int height){
        data.face.face_name = name;
        data.face.scale.width = width;
        data.face.scale.height = height;
    }


    /**
     * Same as setFace but for the front part; for example, setIDCardFront("a.jpg", 640, 480)
     * leaves data.front with front_name a.jpg, width 640 and height 480.
     */
    public void setIDCardFront(String name, int width, int height){
        data.front.front_name = name;
        data.front.scale.width = width;
        data.front.scale.height = height;
    }

    public int getIdentify() {
        return identify;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Unless changed through the setters, is_compare stays at 1 and is_upload stays at 0.
     */
    public static class DataBean {
        /**
         * is_compare : 1
         * is_upload : 0
         * face : {"face_name":"","scale":{"width":0,"height":0},"is_get_property":0,"is_get_rect":0}
         * front : {"front_name":"","scale":{"width":0,"height":0}}
         */

        private int is_compare = 1;
        private int is_upload = 0;
        private FaceBean face = new FaceBean();
        private FrontBean front = new FrontBean();

        public int getIs_compare() {
            return is_compare;
        }

        public void setIs_compare(int is_compare) {
            this.is_compare = is_compare;
        }

        public int getIs_upload() {
            return is_upload;
        }

        public void setIs_upload(int is_upload) {
            this.is_upload = is_upload;
        }

        public FaceBean getFace() {
            return face;
        }

        public void setFace(FaceBean face) {
            this.face = face;
        }

        public FrontBean getFront() {
            return front;
        }

        public void setFront(FrontBean front) {
            this.front = front;
        }

        public static class FaceBean {
            /**
             * face_name :
             * scale : {"width":0,"height":0}
             * is_get_property : 0
             * is_get_rect : 0
             */

            private String face_name = "";
            private ScaleBean scale = new ScaleBean();
            private int is_get_property = 0;
            private int is_get_rect = 0;

            public String getFace_name() {
                return face_name;
            }

            public void setFace_name(String face_name) {
                this.face_name = face_name;
            }

            public int getIs_get_property() {
                return is_get_property;
            }

            public void setIs_get_property(int is_get_property) {
                this.is_get_property = is_get_property;
            }

            public int getIs_get_rect() {
                return is_get_rect;
            }

            public void setIs_get_rect(int is_get_rect) {
                this.is_get_rect = is_get_rect;
            }

            public ScaleBean getScale() {
                return scale;
            }

            public void setScale(ScaleBean scale) {
                this.scale = scale;
            }

            public static class ScaleBean {
                /**
                 * width : 0
                 * height : 0
                 */

                private int width;
                /**
                 * width and height start at 0 and no range is checked, so negative sizes are
                 * stored as given.
                 */
                private int height;

                public int getWidth() {
                    return width;
                }

                public void setWidth(int width) {
                    this.width = width;
                }

                public int getHeight() {
                    return height;
                }

                public void setHeight(int height) {
                    this.height = height;
                }
            }
        }

        public static class FrontBean {
            /**
             * front_name :
             * scale : {"width":0,"height":0}
             */

            private String front_name = "";
            private ScaleBeanX scale = new ScaleBeanX();

            public String getFront_name() {
                return front_name;
            }

            public void setFront_name(String front_name) {
                this.front_name = front_name;
            }

            public ScaleBeanX getScale() {
                return scale;
            }

            public void setScale(ScaleBeanX scale) {
                this.scale = scale;
            }

            /**
             * Has the same width/height shape as ScaleBean but is a separate type, so a face scale
             * cannot be assigned to the front part, and the reverse is also true.
             */
            public static class ScaleBeanX {
                /**
                 * width : 0
                 * height : 0
                 */

                private int width;
                private int height;

                public int getWidth() {
                    return width;
                }

                public void setWidth(int width) {
                    this.width = width;
                }

                public int getHeight() {
                    return height;
                }

                public void setHeight(int height) {
                    this.height = height;
                }
            }
        }
    }
}
