package com.cn7782.safe.android.api;

import com.cn7782.safe.android.http.AsyncHttpClientUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method sends to a fixed ApiName.Customer name, so callers pass only the field values.
 */
public class CustomerApi {
    /**
     * 添加或修改客户信息
     * @param cus_id
     * @param cus_name
     * @param cus_address
     * @param cus_province
     * @param cus_city
     * @param cus_tel
     * @param cus_fax
     * @param cus_email
     * @param cus_website
     * @param cus_remark
     * @param contact1_id 联系人1 id
     * @param contact1_name 联系人1 姓名
     * @param contact1_gender 联系人1 性别
     * @param contact1_birth 联系人1 生日
     * @param contact1_job 联系人1 工作
     * @param contact1_tel 联系人1 电话
     * @param contact1_phone 联系人1 手机
     * @param contact1_email 联系人1 邮箱
     * @param contact1_remark 联系人1 备注
     * @param contact2_id 联系人2 id
     * @param contact2_name 联系人2 姓名
     * @param contact2_gender 联系人2 性别
     * @param contact2_birth 联系人2 生日
     * @param contact2_job 联系人2 工作
     * @param contact2_tel 联系人2 电话
     * @param contact2_phone 联系人2 手机
     * @param contact2_email 联系人2 邮箱
     * @param contact2_remark 联系人2 备注
     * @param my_user_id 我的ID
     * @param my_user_name 我的姓名
     * @param visiable_id 可见类型
     * @param callback
     */
    public static void addupdatecustomer_info(String cus_id,String cus_name,String cus_address,String cus_province,String cus_city
    		,String cus_tel,String cus_fax,String cus_email,String cus_website,String cus_remark,String contact1_id
    		,String contact1_name,String contact1_gender,String contact1_birth,String contact1_job,String contact1_tel
    		,String contact1_phone,String contact1_email,String contact1_remark,String contact2_id,String contact2_name
    		,String contact2_gender,String contact2_birth,String contact2_job,String contact2_tel,String contact2_phone
    		,String contact2_email,String contact2_remark,String my_user_id,String my_user_name,String visiable_id
    		,ApiCallBack callback){
        // cus_id is sent like any other field. A null cus_id is left out of the body, because
        // org.json drops keys with null values.
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("cus_id", cus_id);
        	requestJsonObject.put("cus_name", cus_name);
        	requestJsonObject.put("cus_address", cus_address);
        	requestJsonObject.put("cus_province", cus_province);
        	requestJsonObject.put("cus_city", cus_city);
        	requestJsonObject.put("cus_tel", cus_tel);
        	requestJsonObject.put("cus_fax", cus_fax);
        	requestJsonObject.put("cus_email", cus_email);
        	requestJsonObject.put("cus_website", cus_website);
        	requestJsonObject.put("cus_remark", cus_remark);
        	
        	// The contacts array always has exactly two entries, in order: contact 1 at index 0
        	// and contact 2 at index 1. If every contact2 argument is null, the second entry is an
        	// empty object, giving "contacts": [{...}, {}].
        	JSONArray contactsArray = new JSONArray();
        	// Inside each contact the keys lose their "1"/"2" prefix; contact1_name becomes
        	// contact_name, for example. Position in the array is the only thing that tells the
        	// two contacts apart.
        	JSONObject contact1Obj = new JSONObject();
        	contact1Obj.put("contact_id", contact1_id);
        	contact1Obj.put("contact_name", contact1_name);
        	contact1Obj.put("contact_gender", contact1_gender);
        	contact1Obj.put("contact_birth", contact1_birth);
        	contact1Obj.put("contact_job", contact1_job);
        	contact1Obj.put("contact_tel", contact1_tel);
        	contact1Obj.put("contact_phone", contact1_phone);
        	contact1Obj.put("contact_email", contact1_email);
        	contact1Obj.put("contact_remark", contact1_remark);
        	contactsArray.put(contact1Obj);
        	JSONObject contact2Obj = new JSONObject();
        	contact2Obj.put("contact_id", contact2_id);
        	contact2Obj.put("contact_name", contact2_name);
        	contact2Obj.put("contact_gender", contact2_gender);
        	contact2Obj.put("contact_birth", contact2_birth);
        	contact2Obj.put("contact_job", contact2_job);
        	contact2Obj.put("contact_tel", contact2_tel);
        	contact2Obj.put("contact_phone", contact2_phone);
        	contact2Obj.put("contact_email", contact2_email);
        	contact2Obj.put("contact_remark", contact2_remark);
        	contactsArray.put(contact2Obj);
        	// The array is attached after both contacts are added. A throw before this line leaves
        	// "contacts" out entirely.
        	requestJsonObject.put("contacts", contactsArray);
        	
        	requestJsonObject.put("my_user_id", my_user_id);
        	requestJsonObject.put("my_user_name", my_user_name);
        	requestJsonObject.put("visiable_id", visiable_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Customer.ADDUPDATECUSTOMER_INFO,requestJsonObject, callback);
    }
	
    /**
     * 获取我的所属客户列表
     * @param user_id
     * @param page_index
     * @param page_num
     * @param callback
     */
    public static void querymycuslist_info(String user_id,int page_index,int page_num,ApiCallBack callback){
        // Paging values are not validated, so page_num 0 or a negative page_index is passed
        // through as given.
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("user_id", user_id);
        	requestJsonObject.put("page_index", page_index);
        	requestJsonObject.put("page_num", page_num);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Customer.QUERYMYCUSLIST_INFO,requestJsonObject, callback);
    }
    
    /**
     * 获取客户详情 
     * @param cus_id
     * @param callback
     */
    public static void querycusdetail_info(String cus_id,ApiCallBack callback){
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("cus_id", cus_id);
        } catch (Exception e) {
        }
        AsyncHttpClientUtil.request(ApiName.Customer.QUERYCUSDETAIL_INFO,requestJsonObject, callback);
    }
	
    /**
     * 获取my_user_id的下属
     * @param my_user_id
     * @param page_index
     * @param page_num
     * @param callback
     */
    public static void querymysubmembers_info(String my_user_id,int page_index,int page_num,ApiCallBack callback){
        // Like the other paged queries, page_index and page_num are sent unchanged.
        JSONObject requestJsonObject = new JSONObject();
        try {
            requestJsonObject.put("my_user_id", my_user_id);
            requestJsonObject.put("page_index", page_index);
            requestJsonObject.put("page_num", page_num);
        } catch (Exception e) {
        	
        }
        AsyncHttpClientUtil.request(ApiName.Customer.QUERYMYSUBMEMBERS_INFO,requestJsonObject, callback);
    }
	
    /**
     * 获取我的下级客户列表
     * @param user_id 被查询用户ID
     * @param my_user_id 我的用户ID
     * @param page_index
     * @param page_num
     * @param callback
     */
    public static void querymysubcuslist_info(String user_id,String my_user_id,int page_index,int page_num,ApiCallBack callback){
        // user_id is the member whose customers are listed, and my_user_id is the caller, per the
        // parameter notes. Swapping them still builds a valid body.
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("user_id", user_id);
        	requestJsonObject.put("my_user_id", my_user_id);
        	requestJsonObject.put("page_index", page_index);
        	requestJsonObject.put("page_num", page_num);
        } catch (Exception e) {
        	
        }
        AsyncHttpClientUtil.request(ApiName.Customer.QUERYMYSUBCUSLIST_INFO,requestJsonObject, callback);
    }
    
    /**
     * 删除客户
     * @param cus_id
     * @param my_user_id
     * @param callback
     */
    public static void delcustomer_info(String cus_id,String my_user_id,ApiCallBack callback){
        // Only cus_id and my_user_id are sent. A null cus_id leaves the key out, and the request
        // is still made.
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("cus_id", cus_id);
        	requestJsonObject.put("my_user_id", my_user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Customer.DELCUSTOMER_INFO,requestJsonObject, callback);
    }
    
    /**
     * 获取客户提交历史
     * @param cus_id
     * @param page_index
     * @param page_num
     * @param user_id
     * @param my_user_id
     * @param callback
     */
    public static void quercussubmithis_info(String cus_id,int page_index,int page_num,String user_id,String my_user_id,ApiCallBack callback){
        // This sends both user_id and my_user_id alongside cus_id, with paging passed through
        // unchanged.
        JSONObject requestJsonObject = new JSONObject();
        try {
        	requestJsonObject.put("cus_id", cus_id);
        	requestJsonObject.put("page_index", page_index);
        	requestJsonObject.put("page_num", page_num);
        	requestJsonObject.put("user_id", user_id);
        	requestJsonObject.put("my_user_id", my_user_id);
        } catch (Exception e) {}
        AsyncHttpClientUtil.request(ApiName.Customer.QUERCUSSUBMITHIS_INFO,requestJsonObject, callback);
    }
	
	
}
