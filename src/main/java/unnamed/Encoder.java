/*
 * Generic Object-to-Object encoding root; may throw checked EncoderException on failure.
 */
package unnamed;

import org.apache.commons.codec.EncoderException;

public interface Encoder {

	Object encode(Object src) throws EncoderException;
}
