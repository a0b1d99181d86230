/*
 * Holds web service endpoint strings; the epatrol.url system property can replace the URL1
 * default.
 */
package com.example.sm5.rpf;

public class Activity_URL {

	public String URL;
	public String URL1=System.getProperty("epatrol.url", "http://webservice.example/mumbai/admin/MumEPatrolling_WebService.asmx");
	public String Banner= "http://webservice.example/mumbai/Admin/UploadedFiles/AplnDashboardImages/";
}
