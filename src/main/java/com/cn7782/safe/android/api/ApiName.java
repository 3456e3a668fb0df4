/*
 * Builds the string keys that name each server request: getUrl puts the shared "sw_" prefix in
 * front of a short name, and nested holder classes group the resulting constants by feature area.
 * The ...Api classes hand these keys to AsyncHttpClientUtil.request, either directly, as DepApi
 * and two CommonApi methods do, or through a request tag supplied by the caller. The fields are
 * static finals, set when their nested class is first touched. PROJECTNAME is a compile-time
 * constant, so it is ready before any of them runs getUrl. A few fields hold a bare name without
 * the prefix, and one pair share a value; both cases are noted where they occur.
 */
package com.cn7782.safe.android.api;

public final class ApiName {
    /**
     * Prefix joined to every name that goes through getUrl; changing it changes every prefixed key
     * below at once, but not the plain literals that skip getUrl.
     */
    public static final String PROJECTNAME = "sw_";
	
    /**
     * Returns PROJECTNAME followed by suburl, so getUrl("reg_info") gives "sw_reg_info";
     * StringBuffer.append writes a null suburl as the text "null", which gives "sw_null".
     */
    public static String getUrl(String suburl){
        StringBuffer sb = new StringBuffer();
        sb.append(PROJECTNAME);
        sb.append(suburl);
        return sb.toString();
    }
    
    /**
     * Each nested class only serves as a namespace; its fields are computed once, when that class
     * is first accessed.
     */
    public static final class LoginRegister{
        public static final String REG_INFO = getUrl("reg_info");	
        public static final String LOGIN_INFO = getUrl("login_info");
        public static final String LOGOUT_INFO = getUrl("logout_info");
    }
	
    public static final class Dep{
        public static final String ADDDEP_INFO = getUrl("adddep_info");	
        public static final String MODIFYDEP_INFO = getUrl("modifydep_info");	
        public static final String DELDEP_INFO = getUrl("deldep_info");	
        public static final String QUERYDEPS_INFO = getUrl("querydeps_info");
        public static final String QUERYMEMBERBYDEPNO_INFO = getUrl("querymemberbydepno_info");
        public static final String QUERYNODEPMEMLIST_INFO = getUrl("querynodepmemlist_info");
        public static final String SETMEMTODEP_INFO = getUrl("setmemtodep_info");	
        public static final String QUERYALLMEMBYDEP_INFO = getUrl("queryallmembydep_info");
        public static final String REMOVEMEMTODEP_INFO = getUrl("removememtodep_info");
    }
	
    public static final class XJ{
        public static final String GET_MY_POLLING_TASK_INFO = getUrl("get_my_polling_task_info");		
        /**
         * The key built here is "sw_my_create_polling_task_info", without the "get_" that the
         * constant name carries.
         */
        public static final String GET_MY_CREATE_POLLING_TASK_INFO = getUrl("my_create_polling_task_info");			
        public static final String CREATE_POLLING_TASK_INFO = getUrl("create_polling_task_info");
        public static final String MY_SET_POLLING_TASK_DETAIL_INFO = getUrl("my_set_polling_task_detail_info");		
        public static final String SUBMIT_TASK_INFO = getUrl("submit_task_info");		

        public static final String DELETETASK_INFO = getUrl("deletetask_info");		
        public static final String GETICREATETASKDETAIL_INFO = getUrl("geticreatetaskdetail_info");	
        
    }

    public static final class Member{
        /**
         * Unlike its neighbours, this key is the bare "get_group_users_info" with no "sw_" prefix,
         * because it is assigned directly rather than built through getUrl.
         */
        public static final String GET_GROUP_USERS = "get_group_users_info";
        public static final String GET_MEMBERS_INFO = getUrl("get_members_info");
        public static final String ADD_MEMBER_INFO = getUrl("add_member_info");		
        public static final String DEL_MEMBER_INFO = getUrl("del_member_info");		
        public static final String ADMIN_SET_INFO = getUrl("admin_set_info");
        public static final String SEE_MEMLOC_INFO = getUrl("see_memloc_info");
        public static final String QUERY_CONTACT_DETAIL_INFO = getUrl("query_contact_detail_info");

    }

    public static final class Event{
        public static final String GET_EVENTS_INFO = getUrl("get_events_info");	
        public static final String SUBMIT_EVENT_INFO = getUrl("submit_event_info");	
        public static final String QUERY_EVENT_REPLYS_INFO = getUrl("query_event_replys_info");	
        public static final String REPLY_EVENT_INFO = getUrl("reply_event_info");	

    }	
	
    public static final class Discuss{
        public static final String QUERY_DISCUSSLIST_INFO = getUrl("query_discusslist_info");	
        public static final String ADD_DISCUSS_INFO = getUrl("add_discuss_info");	
        public static final String QUERY_DISCUSSREPLAY_INFO = getUrl("query_discussreplay_info");	
        public static final String REPLAY_DISCUSS_INFO = getUrl("replay_discuss_info");	

    }	
	
    public static final class Common{
        public static final String QUERY_TASKNUM_INFO = getUrl("query_tasknum_info");
        public static final String GETTODOAPPRS_INFO = getUrl("gettodoapprs_info");
        public static final String GETTODOXJ_INFO = getUrl("gettodoxj_info");
        public static final String SET_ANDROID_IDENTIFIER_INFO = getUrl("set_android_identifier_info");	
        public static final String FEEDBACK_INFO = getUrl("feedback_info");	
        public static final String SUBMIT_LOC_INFO = getUrl("submit_loc_info");	
    }
    
    public static final class PersonInfo{
        public static final String MEMBER_INFO_MODIFY_INFO = getUrl("member_info_modify_info");
        public static final String LOGIN_PWD_MODIFY_INFO = getUrl("login_pwd_modify_info");
    }
	
    public static final class KQ{
    	/**
    	 * These three keys are plain literals without the "sw_" prefix; only the fourth field in
    	 * this class is built with getUrl.
    	 */
    	public static final String KQ_TIME_QUERY = "get_kq_time_info";
    	public static final String KQ_TIME_SETTIMG = "set_kq_time_info";
    	public static final String IS_TODAY_KQ = "user_kq_status_info";
        /**
         * Holds "sw_submit_event_info", the same string as Event.SUBMIT_EVENT_INFO, so the two
         * constants cannot be told apart wherever keys are compared.
         */
        public static final String KQ = getUrl("submit_event_info");
    }
	
    public static final class BX{
        public static final String GETBXS_INFO = getUrl("getbxs_info");
        public static final String SUBMIT_BX_INFO = getUrl("submit_bx_info");
    }
	
    public static final class QJ{
        public static final String ADDLEAVE_INFO = getUrl("addleave_info");
        public static final String GETLEAVES_INFO = getUrl("getleaves_info");
    }

    public static final class Appr{
        public static final String GETAPPRS_INFO = getUrl("getapprs_info");
        public static final String GETAPPRHIS_INFO = getUrl("getapprhis_info");
        public static final String SUBMITAPPR_INFO = getUrl("submitappr_info");
    }
    
    public static final class ToDo{
        public static final String QUERY_TODONUM_INFO = getUrl("query_todonum_info");
        public static final String QUERY_TODOLISTBYTYPE_INFO = getUrl("query_todolistbytype_info");
    }
    
    public static final class Task{
        public static final String QUERY_MYTASKLIST_INFO = getUrl("query_mytasklist_info");
        public static final String QUERY_ICREATETASKLIST_INFO = getUrl("query_icreatetasklist_info");
        /**
         * Built from the singular "query_icreatetaskdetail_info", so the key is
         * "sw_query_icreatetaskdetail_info" even though the constant name ends in DETAILS.
         */
        public static final String QUERY_ICREATETASKDETAILS_INFO = getUrl("query_icreatetaskdetail_info");
        public static final String QUERY_TASKDETAILS_INFO = getUrl("query_taskdetails_info");
        public static final String ADD_NEWTASK_INFO = getUrl("add_newtask_info");
        public static final String UPDATE_TASKPROGRESS_INFO = getUrl("update_taskprogress_info");
        public static final String QUERY_TASKCOMMITHIS_INFO = getUrl("query_taskcommithis_info");
    }

    public static final class Customer{
        public static final String ADDUPDATECUSTOMER_INFO = getUrl("addupdatecustomer_info");
        public static final String QUERYMYCUSLIST_INFO = getUrl("querymycuslist_info");
        public static final String QUERYCUSDETAIL_INFO = getUrl("querycusdetail_info");
        public static final String QUERYMYSUBMEMBERS_INFO = getUrl("querymysubmembers_info");
        public static final String QUERYMYSUBCUSLIST_INFO = getUrl("querymysubcuslist_info");
        public static final String DELCUSTOMER_INFO = getUrl("delcustomer_info");
        public static final String QUERCUSSUBMITHIS_INFO = getUrl("quercussubmithis_info");
    }
    
}
