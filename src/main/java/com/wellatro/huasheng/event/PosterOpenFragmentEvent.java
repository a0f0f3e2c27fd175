/*
 * Bundles the values a poster view needs (resId, filePath, pageIndex, shareUrl, title, qr,
 * posterQr, documentId and a QR Bitmap) and implements Parcelable so one instance can be put into
 * a Bundle or Intent. A Parcel stores no field names, so writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order and with matching types.
 */
package com.wellatro.huasheng.event;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PosterOpenFragmentEvent implements Parcelable {
    public int resId;
    public String filePath;
    public int pageIndex;
    public final String shareUrl;
    public final String title;
    public final String qr;
    public final String posterQr;
    public final int documentId;

    public final Bitmap qrBitmap;

    public PosterOpenFragmentEvent(int resId, String filePath, int pageIndex, String shareUrl, String title, String qr, String posterQr, int documentId, Bitmap qrBitmap) {
        this.resId = resId;
        this.filePath = filePath;
        this.pageIndex = pageIndex;
        this.shareUrl = shareUrl;
        this.title = title;
        this.qr = qr;
        this.posterQr = posterQr;
        this.documentId = documentId;
        this.qrBitmap = qrBitmap;
    }

    /**
     * Reads in the order writeToParcel writes: an int, a string, an int, four strings, an int,
     * then the Bitmap. Reordering either side shifts every later field.
     */
    protected PosterOpenFragmentEvent(Parcel in) {
        resId = in.readInt();
        filePath = in.readString();
        pageIndex = in.readInt();
        shareUrl = in.readString();
        title = in.readString();
        qr = in.readString();
        posterQr = in.readString();
        documentId = in.readInt();
        qrBitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }


    /**
     * Parcelable requires this static CREATOR; Android uses it to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<PosterOpenFragmentEvent> CREATOR = new Creator<PosterOpenFragmentEvent>() {
        @Override
        public PosterOpenFragmentEvent createFromParcel(Parcel in) {
            return new PosterOpenFragmentEvent(in);
        }

        @Override
        public PosterOpenFragmentEvent[] newArray(int size) {
            return new PosterOpenFragmentEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resId);
        dest.writeString(filePath);
        dest.writeInt(pageIndex);
        dest.writeString(shareUrl);
        dest.writeString(title);
        dest.writeString(qr);
        dest.writeString(posterQr);
        dest.writeInt(documentId);
        dest.writeParcelable(qrBitmap, flags);
    }
}
