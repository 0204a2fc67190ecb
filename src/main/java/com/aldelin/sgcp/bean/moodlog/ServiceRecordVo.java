package com.aldelin.sgcp.bean.moodlog;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.ServiceRecordAttachment;
import com.aldelin.sgcp.bean.ServiceRecordRelyMember;
import com.aldelin.sgcp.bean.ServiceRecordRelyObject;

import java.util.List;

/**
 * 服务记录：列表的一行，也是编辑、查看时取回的整条记录。serviceMembers、serviceObjects 是成员和对象的名称，
 * members、objects 是它们的明细。
 */
public class ServiceRecordVo extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String occurDate;
	private String occurPlace;
	private Organization organization;
	private String serviceContent;
	private String serviceMembers;
	private String serviceObjects;
	private Long teamId;
	private String teamName;
	private List<ServiceRecordRelyMember> members;
	private List<ServiceRecordRelyObject> objects;
	private List<ServiceRecordAttachment> serviceRecordAttachments;

	public String getOccurDate() {
		return occurDate;
	}

	public String getOccurPlace() {
		return occurPlace;
	}

	public Organization getOrganization() {
		return organization;
	}

	public String getServiceContent() {
		return serviceContent;
	}

	public String getServiceMembers() {
		return serviceMembers;
	}

	public String getServiceObjects() {
		return serviceObjects;
	}

	public Long getTeamId() {
		return teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public List<ServiceRecordRelyMember> getMembers() {
		return members;
	}

	public List<ServiceRecordRelyObject> getObjects() {
		return objects;
	}

	public List<ServiceRecordAttachment> getServiceRecordAttachments() {
		return serviceRecordAttachments;
	}
}
