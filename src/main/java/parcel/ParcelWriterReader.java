/*
 * Implements ParcelSerializer over an Android Parcel, storing values in keyed, length-prefixed
 * blocks laid out as an int length, an int key, then the payload. When writing, beginBlock
 * back-fills the previous block's length through patchLength and writes a placeholder header for
 * the new block. When reading, seekKey walks block headers forward between readPosition and
 * endPosition and leaves the parcel at the payload of the key it finds, so keys must be written in
 * ascending order. openNested makes a child reader-writer over the same parcel and maps, bounded
 * to the current block.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

import androidx.collection.ArrayMap;

public class ParcelWriterReader extends ParcelSerializer {

	public final Parcel parcel;
	public final String prefix;

	public final int startPosition;
	public final int endPosition;

	/**
	 * Maps each block key to the parcel offset of its length field, so patchLength can return
	 * there.
	 */
	public final SparseIntArray positions = new SparseIntArray();
	/**
	 * -1 means no block is open yet, so patchLength does nothing.
	 */
	public int blockKey = -1;

	public int readPosition = 0;
	public int currentKey = -1;

	@Override
	public void beginBlock(final int key) {
		patchLength();
		blockKey = key;
		positions.put(key, parcel.dataPosition());
		parcel.writeInt(0);
		parcel.writeInt(key);
	}

	@Override
	public void patchLength() {
		if (blockKey >= 0) {
			int startPos = positions.get(blockKey);
			int endPos = parcel.dataPosition();
			parcel.setDataPosition(startPos);
			// The length counts from the block start, header included, so a reader can add it to a
			// block start to reach the next block.
			parcel.writeInt(endPos - startPos);
			parcel.setDataPosition(endPos);
		}
	}

	@Override
	public ParcelSerializer openNested() {
		// The child starts at the current data position; its end is the parent's end if the parent
		// has not yet read a header, otherwise the end of the block just entered.
		return new ParcelWriterReader(parcel, parcel.dataPosition(),
				readPosition == startPosition ? endPosition : readPosition, prefix + "  ", this.readers, this.writers, this.enumClasses);
	}

	@Override
	public boolean readBoolean() {
		return parcel.readInt() != 0;
	}

	@Override
	public byte[] readByteArray() {
		int size = parcel.readInt();
		// A length of -1 marks a null array, matching writeByteArray.
		if (size < 0) return null;
		byte[] bytes = new byte[size];
		parcel.readByteArray(bytes);
		return bytes;
	}

	@Override
	public CharSequence readCharSequence() {
		return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
	}

	@Override
	public boolean seekKey(final int key) {
		// Skip length-prefixed blocks until the key is found or passed
		while (readPosition < endPosition) {
			if (currentKey == key) {
				return true;
			}
			// Keys ascend, so passing the target means it is absent; the current header stays
			// read, and a later seek for that key returns true without moving.
			if (currentKey > key) {
				return false;
			}
			// Example: with blocks for keys 1 and 3, seeking 2 reads key 1's header, advances to
			// key 3's header, reads it and then returns false.
			parcel.setDataPosition(readPosition);
			int blockSize = parcel.readInt();
			currentKey = parcel.readInt();
			readPosition += blockSize;
		}
		// Reached when the last block's header has been read, so a key held in the final block is
		// still found.
		return currentKey == key;
	}

	@Override
	public int readInt() {
		return parcel.readInt();
	}

	@Override
	public <T extends Parcelable> T readParcelable() {
		// Classes inside the Parcelable are loaded through this class's class loader.
		return parcel.readParcelable(ParcelWriterReader.class.getClassLoader());
	}

	@Override
	public String readString() {
		return parcel.readString();
	}

	@Override
	public void writeBoolean(boolean value) {
		// Booleans are stored as a full int, 1 or 0, read back by readBoolean.
		parcel.writeInt(value ? 1 : 0);
	}

	@Override
	public void writeByteArray(final byte[] value) {
		if (value != null) {
			parcel.writeInt(value.length);
			parcel.writeByteArray(value);
		} else parcel.writeInt(-1);
	}

	@Override
	public void writeCharSequence(final CharSequence value) {
		TextUtils.writeToParcel(value, parcel, 0);
	}

	@Override
	public void writeInt(int value) {
		parcel.writeInt(value);
	}

	@Override
	public void writeParcelable(final Parcelable value) {
		parcel.writeParcelable(value, 0);
	}

	@Override
	public void writeString(final String value) {
		parcel.writeString(value);
	}

	public ParcelWriterReader(final Parcel parcel, final int startPosition, final int endPosition, final String prefix, final ArrayMap<String, Method> readers, final ArrayMap<String, Method> writers,
							  final ArrayMap<String, Class> enumClasses) {
		super(readers, writers, enumClasses);
		this.parcel = parcel;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.readPosition = startPosition;
		this.prefix = prefix;
	}

	/**
	 * Covers the parcel from its current position to its data size, with an empty prefix and new
	 * empty method and enum maps.
	 */
	public ParcelWriterReader(final Parcel parcel) {
		this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
	}

}
