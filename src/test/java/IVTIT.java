/*
 * Integration tests that start an embedded TomEE container, deploy target/ivt.war under the ivt
 * context, and fetch the IVT pages over HTTP, checking their text for success, failure and
 * altered-name messages. The container and base URL are static, set once before all tests and
 * closed after them, so every test shares one deployment. Requests do not follow redirects, so a
 * test can check a 302 response and its Location header itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

//Serves the packaged WAR in TomEE embedded, with its ActiveMQ broker, and runs the IVT over HTTP
public class IVTIT {

	/**
	 * Query naming the connection factory and queue by their openejb: names; the success and
	 * transacted tests build on it.
	 */
	private static final String HOST_NAMES = "IVT?mqcf=openejb:Resource/IVTCF&dest=openejb:Resource/IVTQueue";
	private static final String SUCCESS = "Installation Verification Test completed successfully!";
	private static final String TRANSACTED_SUCCESS = "Transacted test completed successfully";
	private static Container container;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// The random port avoids clashes with ports already in use, so base reads the chosen port
		// back from the configuration.
		container = new Container(new Configuration().randomHttpPort());
		container.deploy("ivt", new File("target/ivt.war"));
		base = "http://localhost:" + container.getConfiguration().getHttpPort() + "/ivt/";
	}

	@AfterClass
	public static void stop() {
		container.close();
	}

	private static HttpURLConnection open(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	private static String get(String path) throws Exception {
		HttpURLConnection connection = open(path);
		// Failure pages are also expected to answer 200, so this check holds for every page
		// fetched here.
		assertEquals(200, connection.getResponseCode());
		// The \A delimiter matches only at the start of input, so next returns the whole body as
		// one token, decoded as windows-1252; an empty body makes next throw.
		try (Scanner scanner = new Scanner(connection.getInputStream(), "windows-1252").useDelimiter("\\A")) {
			return scanner.next();
		}
	}

	@Test
	public void formAsksForTheParametersAndIVTWithoutThemRedirectsToIt() throws Exception {
		String form = get("");
		assertTrue(form.contains("action=\"IVT\""));
		for (String field : new String[] {"name=\"mqcf\"", "name=\"dest\"", "type=\"checkbox\" name=\"transacted\"", "name=\"beanname\""}) {
			assertTrue(field, form.contains(field));
		}
		HttpURLConnection connection = open("IVT?mqcf=openejb:Resource/IVTCF");
		assertEquals(302, connection.getResponseCode());
		// Location may be relative, so it is resolved against the IVT URL and must equal base, the
		// form page.
		assertEquals(base, new URL(new URL(base + "IVT"), connection.getHeaderField("Location")).toString());
	}

	@Test
	public void ivtSendsAndReceivesTheTestMessage() throws Exception {
		String page = get(HOST_NAMES);
		assertTrue(page.contains(SUCCESS));
		// The message text is written out through JavaScript, so the page must contain both the
		// write call and the bundle's MessageText.
		assertTrue(page.contains("windowCreator.document.write('") && page.contains(IVTMessageBuilder.getMessage("MessageText")));
		assertTrue(page.contains("HREF=\"IVT?mqcf=openejb:Resource/IVTCF&amp;dest=openejb:Resource/IVTQueue\""));
	}

	@Test
	public void unboundNameGivesTheFailurePage() throws Exception {
		String page = get("IVT?mqcf=IVTCF&dest=IVTQueue");
		assertFalse(page.contains(SUCCESS));
		assertTrue(page.contains("failed to look up MQ Connection Factory!"));
		assertTrue(page.contains("Naming Exception:"));
		// Names without a prefix fail the lookup, and the page writes out the exception's class
		// name.
		assertTrue(page.contains("windowCreator.document.write('javax.naming.NoInitialContextException"));
		assertTrue(page.contains("HREF=\"IVT?mqcf=IVTCF&amp;dest=IVTQueue\">Retry Installation Verification Test"));
		assertTrue(page.contains("HREF=\".\">Change IVT parameters"));
	}

	@Test
	public void nameFoundOnlyWithJavaPrefixIsNamedOnce() throws Exception {
		String page = get("IVT?mqcf=openejb/Resource/IVTCF&dest=openejb/Resource/IVTQueue");
		// Names with a slash instead of a colon are found only after java: is prefixed; the
		// java:java: check confirms the prefix is added once.
		assertTrue(page.contains("(Altered JNDI name to java:openejb/Resource/IVTCF)"));
		assertTrue(page.contains("(Altered JNDI name to java:openejb/Resource/IVTQueue)"));
		assertFalse(page.contains("java:java:"));
		assertTrue(page.contains(SUCCESS));
	}

	@Test
	public void transactedIVTRunsThroughTheBean() throws Exception {
		String page = get(HOST_NAMES + "&transacted=on&beanname=java:global/ivt/WMQ_TransactedIVT");
		assertTrue(page.contains(TRANSACTED_SUCCESS));
		assertTrue(page.contains(SUCCESS));
	}

	@Test
	public void beanFoundAfterStrippingASegmentAndAddingJavaPrefix() throws Exception {
		// The name is found after dropping its first segment and prefixing java:, as the
		// altered-name line shows.
		String page = get(HOST_NAMES + "&transacted=on&beanname=ejb/global/ivt/WMQ_TransactedIVT");
		assertTrue(page.contains("(Altered JNDI name to java:global/ivt/WMQ_TransactedIVT)"));
		assertTrue(page.contains(TRANSACTED_SUCCESS));
	}

	@Test
	public void unboundBeanFailsTheTransactedTestAndRetryKeepsTheDefaultOut() throws Exception {
		String page = get(HOST_NAMES + "&transacted=on&beanname=ejb/ejbs/WMQ_TransactedIVT");
		assertTrue(page.contains("failed to run transacted test!"));
		assertFalse(page.contains(SUCCESS));
		// The retry link must end at transacted=on, so nothing else follows it in the query.
		assertTrue(page.contains("&amp;transacted=on\">Retry Installation Verification Test"));
	}
}
