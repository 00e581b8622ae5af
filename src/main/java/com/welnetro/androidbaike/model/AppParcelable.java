/*
 * Lets an Article travel in an Intent as an extra. Only art_id is written, so the Article rebuilt
 * on the other side carries its id and nothing else.
 */
package com.welnetro.androidbaike.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries an Article between activities.
 */
public class AppParcelable implements Parcelable {
	public Article article;

	public AppParcelable(Article article) {
		this.article = article;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Must match createFromParcel: one int is written and one int is read back.
		dest.writeInt(article.art_id);
	}

	public static final Creator<AppParcelable> CREATOR = new Creator<AppParcelable>() {
		public AppParcelable createFromParcel(Parcel in) {
			Article art = new Article();
			art.art_id = in.readInt();
			return new AppParcelable(art);
		}

		public AppParcelable[] newArray(int size) {
			return new AppParcelable[size];
		}
	};
}
