/*
 * Supplies the fixed user-facing text for an installation verification test as key/value pairs, so
 * the test's code can look messages up by key rather than embedding the strings. The single data
 * table is handed to the ListResourceBundle machinery through getContents, which the base class
 * reads the first time a key is looked up. A lookup such as getString("CreatingCTX") then returns
 * "Creating initial context...". Asking for a key that is not in the table ends in a
 * MissingResourceException from the base class, not a null.
 */
import java.util.ListResourceBundle;

//------------------------------------------------------------------------------------
// A resource bundle containing the static message text for the IVT.  All messages
// for the IVT are defined here.
//------------------------------------------------------------------------------------

public class IVT_MessageResourceBundle extends ListResourceBundle
{

    static final String copyright_notice =
    "Licensed Materials - Property of Example Corp 5724-H72, 5655-R36, 5724-L26, 5655-L82" +
    "                (c) Copyright Example Corp. 1999, 2005 All Rights Reserved. " +
    "US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with Example Corp.";

    //--------------------------------------------------------------------------
    // sccsid - source code control identification string
    //--------------------------------------------------------------------------
    private static final String sccsid = "@(#) com.ibm.mq.connector/IVT/IVT_MessageResourceBundle.java, jca, k701, k701-103-100812 1.4.2.1 09/08/17 07:49:07";

	/**
	 * Each row is a two-element pair whose first element is the String key and whose second
	 * element is the text returned for it. Most "Failed..." values start with a space, so
	 * appending one directly after other text keeps a gap between the words. Renaming a key breaks
	 * every lookup that uses the old key. The rows run from context and lookup steps through
	 * connection, session, send, receive and close, then cover the transacted test, the final
	 * result, and the labels for viewing messages and stack traces.
	 */
	static final Object[][] contents = {
		{"IVTTitle", "IBM WebSphere MQ J2EE Connector Architecture IVT"},
		{"RunningIVT", "Running Installation Verification Test:"},
		{"UsingCF", "Using Connection Factory:"},
		{"UsingDest", "Using Destination:"},
		{"UsingEJB", "Using EJB:"},
		{"AlteredJNDI", "Altered JNDI name to "},

		{"CreatingCTX", "Creating initial context..."},
		{"FailedCreatingCTX", " failed to create initial context!"},
		{"LookupMQCF", "Looking up MQ Connection Factory..."},
		{"FailedLookupMQCF", " failed to look up MQ Connection Factory!"},
		{"LookupDest", "Looking up Destination..."},
		{"FailedLookupDest", " failed to look up Destination!"},
		{"CreateConnection", "Creating connection..."},
		{"FailedCreateConnection", " failed to create connection!"},
		{"StartConnection", "Starting connection..."},
		{"FailedStartConnection", " failed to start connection!"},	
		{"StartConnectionSuccess", "Connection started successfully"},
		{"CreateSession", "Creating session..."},
		{"FailedCreateSession", " failed to create session!"},
		{"CreateConsumer", "Creating message consumer..."},
		{"FailedCreateConsumer", " failed to create message consumer!"},
		{"CreateProducer", "Creating message producer..."},
		{"FailedCreateProducer", " failed to create message producer!"},
		{"CreateMessage", "Creating message..."},
		{"FailedCreateMessage", " failed to create message!"},
		{"MessageText", "IBM WebSphere MQ J2EE Connector Architecture IVT test message."},
		{"SendingMessage", "Sending message..."},
		{"FailedSendingMessage", " failed to send message!"},
		{"SendingMessageSuccess", "Message sent successfully"},
		{"ReceivingMessage", "Receiving message..."},
		{"FailedReceivingMessage", " failed to receive message!"},
		{"ReceivingMessageSuccess", "Message receiving successfully"},	
		{"ClosingConnection", "Closing connection..."},
		{"FailedClosingConnection", " failed to close connection!"},
		{"ClosingConnectionSuccess", "Connection closed successfully"},	

		{"TransactedTest", "Attempting transacted test..."},
		{"TransactedTestFailed", " failed to put transacted message!"},
		{"FailedTransactedTest", " failed to run transacted test!"},
		{"TransactedTestSuccess", "Transacted test completed successfully"},	
		{"TransactedTestProcessFailed", "failed to process transacted message!"},	

		{"IVTSuccess", "Installation Verification Test completed successfully!"},
		{"IVTRecMessTitle", "Installation Verification Test - Received Message"},
		{"IVTRecMess", "Message received by IVT:"},
		{"CloseWindow", "Close Window"},
		{"ViewContents", "View Message Contents"},

		{"IVTTransRecMessTitle", "Installation Verification Test - Transacted Received Message"},
		{"ViewTransContents", "View Transacted Message Contents"},

		{"RerunIVT", "Re-run Installation Verification Test"},

		{"IVTFailed", "Installation Verification Test failed!"},

		{"RetryIVT", "Retry Installation Verification Test"},
		{"ChangeIVTParams", "Change IVT parameters"},
		{"BoundObjs", "Bound objects in context:"},
		{"ErrorRecd", "Error received"},
		{"StackTraceTitle", "Installation Verification Test - Stack Trace"},
		{"StackTraceException", "Stack Trace for exception"},
		{"ViewStackTrace", "View Stack Trace"}
		
		};


	/**
	 * ListResourceBundle calls this to fill its key-to-text lookup, normally once per bundle
	 * instance on the first key request.
	 */
	public Object[][] getContents()
	{
		// This returns the shared static array itself, so any change a caller makes to it would be
		// seen by every bundle that loads its lookup afterwards.
		return contents;
	}

}
