/*
 * Performs blocking HTTP calls with HttpURLConnection and returns the server's reply body as a
 * String. request builds a JSON envelope (request_key, source, device identifier, and the payload
 * under the key) and sends it as a URL-encoded jsonparam form body; network failures become a JSON
 * string with a common_return message. uploadPhotoWithPath puts the jsonparam envelope in the
 * query string and streams one image as a multipart part named header. uploadFile sends the
 * envelope as a jsonparam multipart part, followed by each file in the map under header, and lets
 * IOException propagate. Each method blocks the calling thread until the reply has been read.
 */
package com.cn7782.safe.android.http;

import android.util.Log;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.config.ActionUrl;
import com.cn7782.safe.android.util.FileUtil;
import com.cn7782.safe.android.util.JsonUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest implements ActionUrl{
	
	/**
	 * Returns the reply lines joined together, or on failure a JSON string holding a common_return
	 * message. A JSONException while building the envelope is only logged, and the request still
	 * goes out with whatever fields were set before it.
	 */
	public static String request(String requestKey, JSONObject jsonObject){

		Log.i("request","-----request-----");
		JSONObject JsonRequest = new JSONObject();
		StringBuilder response = new StringBuilder();
		try {
			JsonRequest.put("request_key", requestKey);
			JsonRequest.put("source", "android");
			JsonRequest.put("device_identifier",BaseApplication.getInstance().getIMEI());
			JsonRequest.put(requestKey, jsonObject);
		} catch (JSONException e) {
			Log.e("coder","error"+e.toString());
			e.printStackTrace();
		}
		Log.i("request","封装的请求头:"+JsonRequest.toString());

		JSONObject json = new JSONObject();
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://www.server.example/phone/terminal");
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestProperty("connection", "keep-alive");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			// Allows 20 seconds to connect and 60 seconds between reads.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(60*1000);
			
			conn.connect();
			//向服务器输出请求
			OutputStream outputStream = conn.getOutputStream();
			// The body is jsonparam= followed by the envelope URL-encoded as UTF-8. For example,
			// {"a":1} is sent as jsonparam=%7B%22a%22%3A1%7D.
			outputStream.write(("jsonparam="+URLEncoder.encode(JsonRequest.toString(), "utf-8")).getBytes("utf-8"));
			outputStream.close();
			
			//处理返回信息
			InputStream inputStream = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String temp = null;
			           
			// readLine drops line terminators, so a reply spread over several lines comes back as
			// one line.
			while ((temp = reader.readLine()) != null)
			{
				response.append(temp);
			}  

		} catch (ConnectTimeoutException ce) {
			// The message object is appended to whatever the buffer already holds.
			try {
				json.put("common_return", "抱歉，网络不流畅，请稍后再试！");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			response.append(json.toString());
			ce.printStackTrace();
			Log.i("response","抱歉，网络不流畅，请稍后再试！");
		} catch (SocketTimeoutException se) {
			// HttpURLConnection reports both its connect timeout and its read timeout as
			// SocketTimeoutException, so either one lands here.
			try {
				json.put("common_return", "抱歉，网络连接超时，请稍后再试！");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			response.append(json.toString());
			se.printStackTrace();
			Log.i("response","抱歉，服务器连接超时，请稍后再试！");
		}catch (Exception e) {
			// Any other failure gets the generic message. This includes an error status of 400 or
			// above, which makes getInputStream throw.
			try {
				json.put("common_return", "网络访问出错，请稍后再试！");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			response.append(json.toString());
			e.printStackTrace();
			Log.i("response","网络访问出错，请稍后再试！");
		} finally{
			conn.disconnect();
		}
		Log.i("response","requestKey:"+requestKey+"请求完的response:"+response);
	return response.toString();
	}
	
	/**
	 * Returns the reply read byte by byte, or an empty string if any step throws. The file's part
	 * is named header and its type is image/ followed by the extension as mapped by FileUtil.
	 */
	public static String uploadPhotoWithPath(String file, String infoKey, JSONObject param)   
	{    
		Log.i("robin","uploadFile"+file);
		StringBuffer result = new StringBuffer();
        String end = "\r\n";  
        String twoHyphens = "--";  
        String boundary = "*****";  
        HttpURLConnection con = null;
        try   
        {  
        	// Caps each read chunk at 16384 bytes.
        	int maxBufferSize=16*1024;         	
        	//封装请求头
			JSONObject params = JsonUtil.getHeadJsonObjectForKey(infoKey).put(infoKey, param);
        	// The envelope travels URL-encoded in the query string, so the multipart body carries
        	// only the file.
        	URL url = new URL("http://www.server.example/phone/terminal?jsonparam=" + URLEncoder.encode(params.toString(), "UTF-8"));
			Log.d("robin url","http://www.server.example/phone/terminal?jsonparam=" + params.toString());
			//联接服务器
            con =(HttpURLConnection)url.openConnection();  
            con.setDoInput(true);  
            con.setDoOutput(true);  
            con.setUseCaches(false);         
            con.setRequestMethod("POST");           
            // Sets a two-minute (120000 ms) connect timeout; no read timeout is set here.
            con.setConnectTimeout(2*60*1000);
            
            con.setRequestProperty("Connection", "Keep-Alive");  
            con.setRequestProperty("Charset", "UTF-8");  
            con.setRequestProperty("Content-Type","multipart/form-data;boundary="+boundary);  

            //输出文件
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());   
            
            // Opens the single part with -- and the fixed boundary. The closing line below repeats
            // the boundary with -- on both sides.
            ds.writeBytes(twoHyphens + boundary + end);  
            
            //拼接字符串参数
            Log.d("robin file name", FileUtil.getFileName(file));
            String  resName = FileUtil.getFileName(file);
            ds.writeBytes("Content-Disposition: form-data; name=\"header\";" +"filename=\""+ resName +"\""+ end);  
            ds.writeBytes("Content-Type: image/"+FileUtil.getFileExtendUsedInHttpForm(FileUtil.getFileExtend(file))+end+end);            
            
            FileInputStream fileInputStream = new FileInputStream(file);  
            try {
            // available() sizes each chunk. For a 40000-byte file the reads are 16384, 16384 and
            // then 7232 bytes. After that, available() returns 0, so a zero-length read returns 0
            // and the loop ends.
            int bytesAvailable = fileInputStream.available();  
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);  
              
            byte[] buffer = new byte[bufferSize];  
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);  
            
            while (bytesRead > 0)   
            {  
                ds.write(buffer, 0, bufferSize);  
                bytesAvailable = fileInputStream.available();  
                bufferSize = Math.min(bytesAvailable, maxBufferSize);  
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);  
            }  
            } finally {
                fileInputStream.close();
            }
            ds.writeBytes(end);    
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);   
            
            //关闭    
            fileInputStream.close();    
            ds.flush();    
            ds.close();    
              
            //获取响应码
            int code = con.getResponseCode();  
            // Any status other than 200 throws, and the catch then leaves the result empty.
            if (code != 200) 
            	throw new RuntimeException("请求‘http://www.server.example/phone/terminal?jsonparam=’失败！");  
            
            //拼接文件操作后服务器返回的字符串
            InputStream is = con.getInputStream();  
            int ch;  
            // Reads until the end of the stream, appending one char for each byte.
            while ((ch = is.read()) != -1)   
            {  
            	result.append((char)ch);  
            }  
        }     
        catch (Exception e)   
        {  
            e.printStackTrace();    
        }  
        finally
        {
            if (con != null)
                con.disconnect();
        }
        return result.toString();
    }
     
	/**
	 * Once the output stream is open, the finally block closes it and disconnects even when
	 * writing or reading throws; the exception still reaches the caller. Getting the input stream
	 * on a status of 400 or above throws, while any other status besides 200 returns an empty
	 * string.
	 */
	public static String uploadFile(String requestKey, JSONObject jsonObject, Map<String, File> files) throws IOException {

		JSONObject JsonRequest = new JSONObject();
		try {
			JsonRequest.put("request_key",requestKey);
			JsonRequest.put("source", "android");
			JsonRequest.put("device_identifier",BaseApplication.getInstance().getIMEI());
			JsonRequest.put(requestKey, jsonObject);
		} catch (JSONException e) {
			Log.e("coder","error"+e.toString());
			e.printStackTrace();
		}

		Log.i("request","封装的请求头:"+JsonRequest.toString());
		StringBuilder sbResult = new StringBuilder();
		// Uses a fresh random boundary on each call, which makes it unlikely that the boundary
		// text appears inside file bytes.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--"; 							//前缀
		String LINEND = "\r\n";  						 //换行
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "UTF-8";  						 //utf-8字符集
		String actionUrl = "http://www.server.example/phone/terminal?jsonparam=";
		URL url = new URL("http://www.server.example/phone/terminal");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Sets a 50000 ms read timeout; no connect timeout is set here.
		conn.setReadTimeout(5*10000);                    //读取超时
		conn.setDoInput(true);
		conn.setDoOutput(true);                          //向服务器写入数据
		conn.setUseCaches(false);                        //不使用缓存
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", CHARSET); 
		conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

		Log.i("request","-----request-----");
		Log.i("request","path:"+actionUrl);
		//向服务端发送的数据不同之处
		DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
		try {
		StringBuilder sb = new StringBuilder();
		// Adds the jsonparam part only when the envelope has at least one field; otherwise the
		// body starts directly with the file parts.
		if (JsonRequest != null && JsonRequest.length() != 0) 
		{
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINEND);
			sb.append("Content-Disposition: form-data; name=\"jsonparam\"" + LINEND);
			sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
			sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
			sb.append(LINEND);
			sb.append(JsonRequest.toString());
			sb.append(LINEND);
		}
		Log.i("request","请求的数据包:"+sb.toString());
		outStream.write(sb.toString().getBytes(CHARSET));
		Log.d("request","发送文件数据的大小:"+(files == null ? 0 : files.size()));

		//发送文件数据
		if (files != null) { 
			// Each map entry becomes its own part. Every part is named header and uses the file's
			// own name as the filename; the map key is used only to look the file up again and to
			// log it.
			for (Map.Entry<String, File> file : files.entrySet()) {
				StringBuilder sb1 = new StringBuilder(); 
				sb1.append(PREFIX);
				sb1.append(BOUNDARY);
				sb1.append(LINEND); 
				sb1.append("Content-Disposition: form-data; name=\"header\"; filename=\""+ files.get(file.getKey()).getName()+"\"" + LINEND);
				Log.d("request","file.getKey():"+file.getKey()+files.get(file.getKey()).getName());
				sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND); 
				sb1.append(LINEND); 
				outStream.write(sb1.toString().getBytes());
				InputStream is = new FileInputStream(file.getValue()); 
				try {
					byte[] buffer = new byte[1024];
					int len = 0; 
					// Copies the file in chunks of up to 1024 bytes, writing exactly the count
					// that each read returned.
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len); 
					} 
				} finally {
					is.close(); 
				}
				outStream.write(LINEND.getBytes()); 
			}
		}

			// The closing delimiter, the boundary between -- and --, marks the end of the last
			// part for the server.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes(); 
			outStream.write(end_data);
			outStream.flush(); 
			//服务器返回响应码
			int res = conn.getResponseCode(); 
			InputStream inputStream = conn.getInputStream();
			if (res == 200) 
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String temp = null;      
				while ((temp = reader.readLine()) != null)
				{
					sbResult.append(temp);
				}  
			} 

		} finally {
			outStream.close(); 
			conn.disconnect(); 
		} 

		Log.d("response", "result:"+sbResult.toString());
		return sbResult.toString(); 
	} 
}
