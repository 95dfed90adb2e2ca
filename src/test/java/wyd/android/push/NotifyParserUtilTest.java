package wyd.android.push;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wyd.android.push.model.Notice;
import wyd.android.push.model.WydNotify;
import wyd.android.push.util.NotifyParserUtil;

@RunWith(RobolectricTestRunner.class)
public class NotifyParserUtilTest {

	@Test
	public void parsesNoticeFile() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "n.xml");
		FileWriter w = new FileWriter(f);
		w.write("<WydNotify UniqueId=\"u1\" Priority=\"1\" StartDate=\"20260101\" EndDate=\"20991231\"><Notice Name=\"n1\" Times=\"2\" Interval=\"0\" StartTime=\"000000\" EndTime=\"235959\"><Filter System=\"Android\"/><Message Title=\"Hello\" Content=\"World\" Icon=\"0\" Link=\"\"/></Notice></WydNotify>");
		w.close();
		assertTrue(NotifyParserUtil.getInstance().parseTask(f.getPath()));
		WydNotify n = NotifyParserUtil.getInstance().getWydNotify();
		Notice notice = n.getNoticeList().get(0);
		assertEquals("Android", notice.getFilter().getSystem());
		assertEquals("World", notice.getMessage().getContent());
	}
}
