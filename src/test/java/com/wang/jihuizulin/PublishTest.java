package com.wang.jihuizulin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.wang.bean_and_tools.MachineBean;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.fabu.FaBuAcivity;
import com.wang.fabu.ImageActivity;
import com.wang.personalcenter.MyJiYuanActivity;
import com.wang.personalcenter.NetUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a machine and the multipart body its upload writes. */
public class PublishTest extends AppTestBase {

	/** The grid's add cell, the picker answered with the file, the preview confirmed. */
	private static void addPicture(FaBuAcivity fabu, File jpeg) {
		((GridView) fabu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult pick = shadowOf(fabu).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(fabu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		Intent preview = shadowOf(fabu).getNextStartedActivityForResult().intent;
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, preview).setup().get();
		click(image, R.id.determine);
		shadowOf(fabu).receiveResult(preview, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int cells(FaBuAcivity fabu) {
		return ((GridView) fabu.findViewById(R.id.gridview)).getAdapter().getCount();
	}

	/** Clicks a row of the list in the popup that is showing now. */
	private void choose(int listId, int position) {
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(listId);
		list.getAdapter().getView(position, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs: the pictures are really decoded
	public void publishedMachineShowsInTheLists() throws Exception {
		File jpeg = File.createTempFile("machine", ".jpg");
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		MainActivity main = startMain().get();
		click(main, R.id.fabu);
		assertEquals("请在登录后使用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		click(main, R.id.kefu);
		loginFrom(main, "13800000011");
		click(main, R.id.fabu);
		final FaBuAcivity fabu = Robolectric.buildActivity(FaBuAcivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		addPicture(fabu, jpeg);
		click(fabu, R.id.send);
		assertEquals("请至少添加两张图片", ShadowToast.getTextOfLatestToast());
		addPicture(fabu, jpeg);
		addPicture(fabu, jpeg);
		addPicture(fabu, jpeg);
		assertEquals(5, cells(fabu));
		((GridView) fabu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		assertEquals("图片数4张已满", ShadowToast.getTextOfLatestToast());
		Intent last = shadowOf(fabu).peekNextStartedActivity(); // no picker started
		assertTrue(last == null || !Intent.ACTION_GET_CONTENT.equals(last.getAction()));
		((GridView) fabu.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, cells(fabu));

		click(fabu, R.id.address_choise);
		choose(R.id.view_listView_child, 2); // 云南省 > 盘龙区
		click(fabu, R.id.type_choise);
		choose(R.id.view_listView_child, 1); // 挖掘机 > 中型挖掘机
		click(fabu, R.id.brand_choise);
		ListView brands = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.choise_listview);
		brands.performItemClick(null, 1, 1); // 徐工
		assertEquals("云南省盘龙区", text(fabu.getWindow().getDecorView(), R.id.address));
		assertEquals("挖掘机中型挖掘机", text(fabu.getWindow().getDecorView(), R.id.type));
		assertEquals("徐工", text(fabu.getWindow().getDecorView(), R.id.brand));
		type(fabu, R.id.factory_time, "三一挖机");
		type(fabu, R.id.usetime, "800");
		type(fabu, R.id.model, "SY75");
		type(fabu, R.id.spepara, "7吨");
		click(fabu, R.id.send);
		waitFor(() -> fabu.isFinishing());

		Map<String, Object> m = server.machines().get(0);
		assertEquals(server.users().get(0).get("id"), m.get("uid"));
		assertEquals("三一挖机|800|SY75|7吨|5|2|1001", m.get("name") + "|" + m.get("usetime") + "|" + m.get("model") + "|"
				+ m.get("separa") + "|" + m.get("type_id") + "|" + m.get("pp_id") + "|" + m.get("address_id"));
		assertTrue(!m.get("image2").equals("") && m.get("image3").equals(""));
		BufferedImage held = ImageIO.read(new URL(server.url() + m.get("image1")).openStream());
		assertEquals("800x600", held.getWidth() + "x" + held.getHeight()); // halved to fit 1024

		for (String f : new String[] {"hpview", "zlview", "expandTabView", "mViewArray"}) {
			Field field = Class.forName(f.equals("hpview") ? "com.wang.homepage.HomePageFragment" : "com.wang.zulin.ZuLinFragment")
					.getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, null);
		}
		MainActivity again = startMain().get();
		final ListView home = (ListView) again.getSupportFragmentManager().findFragmentByTag("homepage").getView()
				.findViewById(R.id.mlistview);
		waitFor(() -> home.getAdapter().getCount() == 1);
		assertEquals("三一挖机", ((MachineBean) home.getAdapter().getItem(0)).getName());
		MyJiYuanActivity mine = Robolectric.buildActivity(MyJiYuanActivity.class).setup().get();
		final ListView mineList = (ListView) mine.findViewById(R.id.my_jiyuan_listview);
		waitFor(() -> mineList.getAdapter().getCount() == 1);
		assertEquals("三一挖机", ((MachineBean) mineList.getAdapter().getItem(0)).getName());
	}

	@Test
	public void listRequestFailsOnFirstOpen() throws Exception {
		String brandurl = MyNetUtil.brandurl, typeurl = MyNetUtil.typeurl;
		for (int i = 0; i < 2; i++) { // the brands fail, then the types: the screen says so and closes
			MyNetUtil.brandurl = i == 0 ? "/none" : brandurl;
			MyNetUtil.typeurl = i == 1 ? "/none" : typeurl;
			final FaBuAcivity fabu = Robolectric.buildActivity(FaBuAcivity.class).setup().get();
			MyNetUtil.brandurl = brandurl;
			MyNetUtil.typeurl = typeurl;
			waitFor(() -> fabu.isFinishing());
			assertEquals("未找到服务器", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void failedUploadCanBeSentAgain() throws Exception {
		File jpeg = File.createTempFile("machine", ".jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		final FaBuAcivity fabu = Robolectric.buildActivity(FaBuAcivity.class).setup().get();
		waitFor(() -> app.brandList.size() > 0 && app.superList.size() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		addPicture(fabu, jpeg);
		addPicture(fabu, jpeg);
		click(fabu, R.id.address_choise);
		choose(R.id.view_listView_child, 2);
		click(fabu, R.id.type_choise);
		choose(R.id.view_listView_child, 1);
		try (ServerSocket held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) { // takes the upload, answers nothing
			Field http = FaBuAcivity.class.getDeclaredField("http");
			http.setAccessible(true);
			http.set(fabu, "http://127.0.0.1:" + held.getLocalPort());
			click(fabu, R.id.send);
			settle();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		waitFor(() -> fabu.findViewById(R.id.send).isClickable());
		assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void multipartBodyAndAnswer() throws Exception {
		File file = File.createTempFile("pic", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 2, 3});
		}
		Map<String, String> text = new LinkedHashMap<>();
		text.put("uid", "7");
		text.put("name", "挖掘机");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(bytes);
		NetUtil.writeStringParams(text, ds);
		NetUtil.writeFileParams(Collections.singletonMap("logo", file), ds);
		NetUtil.paramsEnd(ds);
		assertEquals("----my_boundary--\r\nContent-Disposition: form-data; name=\"uid\"\r\n\r\n7\r\n"
				+ "----my_boundary--\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n挖掘机\r\n"
				+ "----my_boundary--\r\nContent-Disposition: form-data; name=\"logo\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: image/jpeg\r\n\r\n\u0001\u0002\u0003\r\n----my_boundary----\r\n",
				new String(bytes.toByteArray(), "UTF-8"));

		StringBuilder answer = new StringBuilder("{\"code\":200,\"msg\":\"");
		for (int i = 0; i < 400; i++) {
			answer.append("发"); // 3 bytes each: the 1024-byte reads split characters
		}
		String sent = answer.append("\"}").toString();
		assertEquals(sent, NetUtil.readString(new ByteArrayInputStream(sent.getBytes("UTF-8"))));
	}
}
