package JalveVan;

import java.io.IOException;

/**
 *	Thrown when invalid data contents are detected in an object implemented
 *	data file.
 */
public class InvalidDataException extends IOException {

	/**
	 *	Construct exception object with no message.
	 */
	public InvalidDataException() {
		// Being an IOException, this passes through methods that declare only IOException.
		super();
	} // InvalidDataException()

	/**
	 *	Construct exception object with a message.
	 */
	public InvalidDataException(String msg) {
		super(msg);
	} // InvalidDataException()

} // InvalidDataException
