/*
 * Holds a pair of strings, data and notes, and makes the pair Parcelable so Android can write it
 * to a Parcel and rebuild it through CREATOR.
 */
package com.obvovia.sudoku;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryObject implements Parcelable {
	public static final Parcelable.Creator<HistoryObject> CREATOR = new Parcelable.Creator<HistoryObject>() {
		public HistoryObject createFromParcel(Parcel in) {
			return new HistoryObject(in);
		}

		public HistoryObject[] newArray(int size) {
			return new HistoryObject[size];
		}
	};

	String data;
	String notes;

	public HistoryObject(String data, String notes) {
		this.data = data;
		this.notes = notes;
	}

	/**
	 * Reads data and then notes, the same order writeToParcel writes them; changing one order
	 * without the other would swap the two fields on rebuild.
	 */
	private HistoryObject(Parcel in) {
		data = in.readString();
		notes = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String toString() {
		return data + ": " + notes;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(data);
		out.writeString(notes);
	}

}
