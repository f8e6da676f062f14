/*
 * Part of the stand-in for the app's back-end server: the report, ranking and Me paths (getPublicShowInfo, getSelfReportInfo, getCaseListByUser, getCaseCountByUser, headImgUpload, apkVersion).
 */
package stubserver;

class ReportApi {

    static void register(StubServer server) {
    }
}
