/*
 * Declares a keyed, block-based serializer in which one object both writes and reads. A writer
 * calls beginBlock(key) before each value and patchLength once after its last block. A reader
 * calls seekKey(key) and then the read method that matches what was written. openNested gives a
 * serializer for a block that holds keyed blocks of its own.
 */
package parcel;

import android.os.Parcelable;

import java.lang.reflect.Method;

import androidx.collection.ArrayMap;

public abstract class ParcelSerializer {

	public final ArrayMap<String, Method> readers;
	public final ArrayMap<String, Method> writers;
	public final ArrayMap<String, Class> enumClasses;

	public abstract void beginBlock(int key);

	public abstract void patchLength();

	public abstract ParcelSerializer openNested();

	public abstract boolean readBoolean();

	public abstract byte[] readByteArray();

	public abstract CharSequence readCharSequence();

	public abstract boolean seekKey(int key);

	public abstract int readInt();

	public abstract <T extends Parcelable> T readParcelable();

	public abstract String readString();

	public abstract void writeBoolean(boolean value);

	public abstract void writeByteArray(byte[] value);

	public abstract void writeCharSequence(CharSequence value);

	public abstract void writeInt(int value);

	public abstract void writeParcelable(Parcelable value);

	public abstract void writeString(String value);

	/**
	 * Keeps the caller's map references rather than copies, so later changes to those maps are
	 * seen through these fields.
	 */
	public ParcelSerializer(final ArrayMap<String, Method> readers, final ArrayMap<String, Method> writers,
							final ArrayMap<String, Class> enumClasses) {
		this.readers = readers;
		this.writers = writers;
		this.enumClasses = enumClasses;
	}
}
