/*
 * Sends a text body by HTTP POST on a new thread per request and, when asked, hands the UTF-8
 * reply to systools.returnHttp. initPay must run first, since postStr uses the single instance it
 * creates.
 */
package tangram.engine.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class YayoNetwork {
	
	private static YayoNetwork yyn=null;
	
	public static void initPay(){
		yyn=new YayoNetwork();
	}
	
	/**
	 * Posts putxml to url on a thread of its own; when back is true, the reply goes to
	 * systools.returnHttp. A failed request hands nothing back.
	 */
	public static void postStr(final String putxml, final String url, final boolean back){
		new Thread(new Runnable(){
			@Override
			public void run() {
				String reply=yyn.httpConnect(putxml, url);
				if(back&&reply!=null){
					systools.returnHttp(reply);
				}
			}
		}).start();
	}
	
	/**
	 * Returns the whole response body as UTF-8 text, or null on any IOException, including an
	 * error status of 400 or above, which makes getInputStream throw.
	 */
	private String httpConnect(String putxml, String httpUrl){
		String reply=null;
		InputStream inputs = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			URL url = new URL(httpUrl);
		    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		    
        	urlConn.setDoOutput(true); 
        	urlConn.setDoInput(true); 
		    urlConn.setRequestMethod("POST"); 
	        // Each timeout is 10 seconds, so a stalled connect or read ends the request within
	        // about 10 s.
	        urlConn.setReadTimeout(10000);// 读取超时时间
	        urlConn.setConnectTimeout(10000);// 连接超时时间
		    
		    OutputStream out = urlConn.getOutputStream();
	    	out.write(putxml.getBytes("utf-8"));  
		    out.close();
			    
		    inputs = urlConn.getInputStream();
		    
		    int i;
		    // Reads byte by byte until the end of the stream; a reply with no bytes gives an empty
		    // string, not null.
		    while ((i = inputs.read()) != -1) {
		        baos.write(i);
		    }
		    reply=baos.toString("utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(inputs!=null){
					inputs.close();
					baos.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		return reply;
	}
}
