/*
 * Generic Object-to-Object decoding root; may throw checked DecoderException on failure.
 */
package unnamed;

import org.apache.commons.codec.DecoderException;

public interface Decoder {

	Object decode(Object src) throws DecoderException;
}
