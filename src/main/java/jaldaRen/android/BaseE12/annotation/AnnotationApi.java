package jaldaRen.android.BaseE12.annotation;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The iBase document servlet, for the annotations of a document (ACTION=STORE_ANNOT_DATA, DOC_ID, ANNOT_DATA).
 */
public interface AnnotationApi {

    @FormUrlEncoded
    @POST("ibase/WebITMDocumentHandlerServlet")
    Call<Object> saveAnnotationData(@FieldMap Map<String, String> fields);
}
