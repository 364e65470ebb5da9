/*
 * Carries an HTTP status code alongside an unchecked exception's message and cause, so code can
 * throw a failure and later read the code to answer with. Static factories fix common codes (400,
 * 404, 406, 408) and format the message with String.format; toString prints the class name, the
 * code and, when present, the message.
 */
package com.syrobex.core.ipc.lib;

public class HttpStatusException extends RuntimeException {

	private static final long serialVersionUID = -1543130739994210138L;
	private final int mStatusCode;

	public HttpStatusException(final int statusCode) {
		mStatusCode = statusCode;
	}

	/**
	 * The message is a String.format pattern, so a literal percent sign must be written as %% and
	 * each specifier needs a matching argument.
	 */
	public HttpStatusException(final int statusCode, String statusMessage, Object... args) {
		super(String.format(statusMessage, args));
		mStatusCode = statusCode;
	}

	public HttpStatusException(Throwable cause, final int statusCode, String statusMessage, Object... args) {
		super(String.format(statusMessage, args), cause);
		mStatusCode = statusCode;
	}

	public HttpStatusException() {
		mStatusCode = getStatusCode();
	}

	public HttpStatusException(String message, final Throwable cause) {
		super(message, cause);
		mStatusCode = getStatusCode();
	}

	public HttpStatusException(String message) {
		super(message);
		mStatusCode = getStatusCode();
	}

	public HttpStatusException(Throwable cause) {
		super(cause);
		mStatusCode = getStatusCode();
	}

	public static HttpStatusException badRequest(String statusMessage, Object... args) {
		return new HttpStatusException(400, statusMessage, args);
	}

	public static HttpStatusException badRequest(Throwable cause, String statusMessage, Object... args) {
		return new HttpStatusException(cause, 400, statusMessage, args);
	}

	public static HttpStatusException notFound(String statusMessage, Object... args) {
		return new HttpStatusException(404, statusMessage, args);
	}

	public static HttpStatusException notFound(Throwable cause, String statusMessage, Object... args) {
		return new HttpStatusException(cause, 404, statusMessage, args);
	}

	public static HttpStatusException notAcceptable() {
		return new HttpStatusException(406, "Not Acceptable");
	}

	public static HttpStatusException timeout() {
		// Built with no message, so getMessage is null and toString prints only the class name and
		// 408.
		return new HttpStatusException(408);
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	@Override
	public String toString() {
		final StringBuilder content = new StringBuilder();
		content.append(getClass().getName())
			.append(": ")
			.append(getStatusCode());
		String message = getMessage();
		// Skipping a null message keeps output like "...HttpStatusException: 408" free of a
		// trailing ": null".
		if (message != null) {
			content.append(": ")
				.append(getMessage());
		}

		return content.toString();
	}
}
