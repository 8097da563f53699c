/*
 * Carries one scanned item between screens in two forms: Parcelable for RxBus events and
 * Serializable for ArrayList intent extras. Three constructors build it in layers, each chaining
 * to the smaller one. Path, duration, mimeType and pictureType are fixed after construction, while
 * the checked, cut and compressed flags and their paths change as the user works with the item.
 * writeToParcel and the Parcel constructor must list the same fields in the same order, or every
 * later field is read from the wrong bytes.
 */
package com.calsatro.wx.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One media item found by a scan: an image, video, audio or file. It travels in RxBus events
 * (Parcelable) and in intent extras as an ArrayList (Serializable).
 */
public class LocalMedia implements Parcelable, Serializable {

    /**
     * A fixed id keeps serialized copies readable while the fields stay compatible. Without it,
     * Java serialization derives the id from the class shape, so any change breaks older copies.
     */
    private static final long serialVersionUID = 1L;

    // A file path or a content: URI string
    private String path;
    private String compressPath;
    private String cutPath;
    // Not a play length here: the scanners store the file's last-modified time in ms
    private long duration;
    private boolean checked;
    private boolean cut;
    private boolean compressed;
    // Position in the adapter's list, set by the list adapters
    public int position;
    // A type code (document type for files, progress percent for the scan progress item)
    private int mimeType;
    // Mime string such as "image/jpeg", "" when unknown
    private String pictureType;
    private int width;
    private int height;
    private long byteSize;
    private String name;
    private int sourceLevel;
    private int ageLevel;
    private int sizeLevel;
    private int audioFormatCode;

    /**
     * Fields not given here keep their defaults: width, height, byteSize and the levels are 0,
     * name and the two extra paths are null, and the flags are false.
     */
    public LocalMedia(String path, long duration, int mimeType, String pictureType) {
        this.path = path;
        this.duration = duration;
        this.mimeType = mimeType;
        this.pictureType = pictureType;
    }

    public LocalMedia(String path, long duration, int mimeType, String pictureType, int width, int height,
                      long byteSize, String name) {
        this(path, duration, mimeType, pictureType);
        this.width = width;
        this.height = height;
        this.byteSize = byteSize;
        this.name = name;
    }

    /**
     * Adds the selection flag, the three levels and the audio format code to the eight-argument
     * form, so an item can start out already selected.
     */
    public LocalMedia(String path, long duration, boolean checked, int mimeType, String pictureType,
                      int width, int height, long byteSize, String name, int sourceLevel, int ageLevel,
                      int sizeLevel, int audioFormatCode) {
        this(path, duration, mimeType, pictureType, width, height, byteSize, name);
        this.checked = checked;
        this.sourceLevel = sourceLevel;
        this.ageLevel = ageLevel;
        this.sizeLevel = sizeLevel;
        this.audioFormatCode = audioFormatCode;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public int getMimeType() {
        return mimeType;
    }

    public String getPictureType() {
        return pictureType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getByteSize() {
        return byteSize;
    }

    public String getName() {
        return name;
    }

    public int getSourceLevel() {
        return sourceLevel;
    }

    public int getAgeLevel() {
        return ageLevel;
    }

    public int getSizeLevel() {
        return sizeLevel;
    }

    public int getAudioFormatCode() {
        return audioFormatCode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null, since writeString and readString carry null through.
        dest.writeString(this.path);
        dest.writeString(this.compressPath);
        dest.writeString(this.cutPath);
        dest.writeLong(this.duration);
        // Each boolean travels as one byte, 1 or 0, and reads back as true when nonzero.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.cut ? (byte) 1 : (byte) 0);
        dest.writeByte(this.compressed ? (byte) 1 : (byte) 0);
        // position is written too, so a copy keeps the item's place in its list.
        dest.writeInt(this.position);
        dest.writeInt(this.mimeType);
        dest.writeString(this.pictureType);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // byteSize, like duration, is a long; reading either as an int would shift every field
        // after it.
        dest.writeLong(this.byteSize);
        dest.writeString(this.name);
        dest.writeInt(this.sourceLevel);
        dest.writeInt(this.ageLevel);
        dest.writeInt(this.sizeLevel);
        dest.writeInt(this.audioFormatCode);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected LocalMedia(Parcel in) {
        this.path = in.readString();
        this.compressPath = in.readString();
        this.cutPath = in.readString();
        this.duration = in.readLong();
        this.checked = in.readByte() != 0;
        this.cut = in.readByte() != 0;
        this.compressed = in.readByte() != 0;
        this.position = in.readInt();
        this.mimeType = in.readInt();
        this.pictureType = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.byteSize = in.readLong();
        this.name = in.readString();
        this.sourceLevel = in.readInt();
        this.ageLevel = in.readInt();
        this.sizeLevel = in.readInt();
        this.audioFormatCode = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild items and arrays of them, so it must stay
     * public and named CREATOR. Being static, it is not part of the Serializable form.
     */
    public static final Parcelable.Creator<LocalMedia> CREATOR = new Parcelable.Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel source) {
            return new LocalMedia(source);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
