/*
 * Byte-array encoding contract; unlike the others, declares no checked exception.
 */
package unnamed;

public interface BinaryEncoder extends Encoder {

	byte[] encodeBytes(byte[] src);
}
