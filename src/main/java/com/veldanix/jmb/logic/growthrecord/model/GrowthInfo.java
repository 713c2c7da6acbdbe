/*
 * Holds one child's growth data as Gson fills it from a reply: the child's details and a list of
 * RecordInfo entries, each with its own list of Photo images. GrowthParser uses it as the data of
 * AdultModelObjectBaseInfo for request ids 1152, 1158 and 1160. Photo is the object handed to the
 * image preview library. It gives the image URL, has no video, and carries bounds that the caller
 * sets and that survive being passed through a Parcel.
 */
package com.veldanix.jmb.logic.growthrecord.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;

import java.io.Serializable;
import java.util.List;

public class GrowthInfo extends AdultModelObjectBaseInfo implements Serializable {

    /**
     * Field names are the JSON keys. GrowthParser uses a default Gson, which matches keys to field
     * names exactly, so renaming a field stops it from being filled.
     */
    private String child_name;
    private String child_code;
    private String child_sex;
    /**
     * Age, weight and height are kept as the strings the server sent, and nothing here converts
     * them to numbers.
     */
    private String child_age;
    private String child_birth;
    private String child_weight;
    private String child_height;
    private String content;
    private List<RecordInfo> growth_records;
    public String getChild_code() {
        return child_code;
    }
    public void setChild_code(String child_code) {
        this.child_code = child_code;
    }
    public String getChild_name() {
        return child_name;
    }
    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }
    public String getChild_sex() {
        return child_sex;
    }
    public void setChild_sex(String child_sex) {
        this.child_sex = child_sex;
    }
    public String getChild_age() {
        return child_age;
    }
    public void setChild_age(String child_age) {
        this.child_age = child_age;
    }
    public String getChild_birth() {
        return child_birth;
    }
    public void setChild_birth(String child_birth) {
        this.child_birth = child_birth;
    }
    public String getChild_weight() {
        return child_weight;
    }
    public void setChild_weight(String child_weight) {
        this.child_weight = child_weight;
    }
    public String getChild_height() {
        return child_height;
    }
    public void setChild_height(String child_height) {
        this.child_height = child_height;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public List<RecordInfo> getGrowth_records() {
        return growth_records;
    }
    public void setGrowth_records(List<RecordInfo> growth_records) {
        this.growth_records = growth_records;
    }

    /**
     * One entry in growth_records. tags is a single string, kept as delivered.
     */
    public static class RecordInfo{
        private String growth_record_id;
        private String record_time;
        private String record_age;
        private String content;
        private String tags;
        private String create_time;
        private String share_url;
        /**
         * Each element fills img_path from the JSON key of that name.
         */
        private List<Photo> img_list;


        public String getGrowth_record_id() {
            return growth_record_id;
        }
        public void setGrowth_record_id(String growth_record_id) {
            this.growth_record_id = growth_record_id;
        }
        public String getRecord_time() {
            return record_time;
        }
        public void setRecord_time(String record_time) {
            this.record_time = record_time;
        }
        public String getRecord_age() {
            return record_age;
        }
        public void setRecord_age(String record_age) {
            this.record_age = record_age;
        }
        public String getContent() {
            return content;
        }
        public void setContent(String content) {
            this.content = content;
        }
        public String getTags() {
            return tags;
        }
        public void setTags(String tags) {
            this.tags = tags;
        }
        public String getCreate_time() {
            return create_time;
        }
        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
        public String getShare_url() {
            return share_url;
        }
        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }
        public List<Photo> getImg_list() {
            return img_list;
        }
        public void setImg_list(List<Photo> img_list) {
            this.img_list = img_list;
        }

        public static class Photo  implements IThumbViewInfo {
            private String img_path;
            /**
             * Stays null unless setBounds is called or a Parcel supplies it, and getBounds returns
             * it unchanged.
             */
            private Rect mBounds;
            public Photo(String img_path){
                this.img_path = img_path;
            }

            @Override
            public String getUrl() {
                return img_path;
            }

            @Override
            public String getVideoUrl() {
                // No video is attached to any Photo.
                return null;
            }

            @Override
            public Rect getBounds() {
                return this.mBounds;
            }

            public void setBounds(Rect bounds) {
                mBounds = bounds;
            }

            @Override
            public int describeContents() {
                // No file descriptors are written, so the content flags are 0.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                // The write order is img_path, then mBounds. The Parcel constructor below must
                // read in the same order, or the fields are swapped or corrupted.
                parcel.writeString(img_path);
                // A null mBounds is written as a null marker and read back as null.
                parcel.writeParcelable(mBounds, 0);
            }

            /**
             * Required by Parcelable. Android uses it to rebuild Photo objects and arrays from a
             * Parcel.
             */
            public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
                @Override
                public Photo createFromParcel(Parcel parcel) {
                    return new Photo(parcel);
                }

                @Override
                public Photo[] newArray(int size) {
                    return new Photo[size];
                }
            };

            private Photo(Parcel in) {
                img_path = in.readString();
                // Rect's own class loader is passed so the Rect class can be found when it is
                // unparcelled.
                mBounds = in.readParcelable(
                        Rect.class.getClassLoader());
            }



        }
    }
}
