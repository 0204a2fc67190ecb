/*
 * Stores issue drafts, an organization tree and named dictionaries in the IssueDraft, orgDatabase
 * and dictionaryDatabase tables of aldelinDB, and rebuilds beans from the rows. Each instance
 * opens one writable handle in its constructor, and every method shares it. Most methods close
 * that handle when they finish, so an instance serves one such call and a new instance is built
 * for the next; insertIssueDraft, hasDictionary and findOrganizationRowId leave it open.
 * Organizations are upserted by orgId plus parent id, and -1 marks a row saved without a parent.
 */
package com.aldelin.sgcp.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.util.NullConsumer;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class LocalDataDao {

	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	/**
	 * Uses the same file name and version as MemoDao and PermissionDao, so all three open one
	 * shared schema.
	 */
	public LocalDataDao(Context context) {
		dbHelper = new DatabaseHelper(context, "aldelinDB", null, 2);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * The handle and helper are closed but the fields are not cleared, so this instance cannot run
	 * queries afterwards.
	 */
	public void close() {
		if (null != database) {
			database.close();
		}
		if (null != dbHelper) {
			dbHelper.close();
		}
	}

	/**
	 * 插入事件草稿
	 */
	public synchronized long insertIssueDraft(String value) {
		// Returns the new row id, or -1 when the insert fails, and keeps the handle open so more
		// drafts can be added on this instance.
		ContentValues values = new ContentValues();
		values.put("json_data", value);
		return database.insert("IssueDraft", "_id", values);
	}

	/**
	 * 更新事件草稿
	 */
	public synchronized int updateIssueDraft(long id, String value) {
		ContentValues values = new ContentValues();
		values.put("json_data", value);
		// Returns the number of changed rows, 0 when no draft has this id, then closes the handle.
		int result = database.update("IssueDraft", values, "_id=?",
				new String[] { id + "" });
		close();
		return result;
	}

	/**
	 * 删除事件草稿
	 */
	public synchronized int deleteIssueDraft(long id) {

		int result = database.delete("IssueDraft", "_id=?",
				new String[] { id + "" });
		close();
		return result;
	}

	// 添加组织机构
	public synchronized void saveOrganizations(List<Organization> subOrgs,
			Organization parent) {
		// Upserts each child under parent. With a null parent, findOrganizationRowId returns -1,
		// so every child is inserted with orgParentId -1, and saving the same list twice yields
		// duplicate rows.
		for (Organization child : subOrgs) {
			int orgRowId = findOrganizationRowId(child, parent);
			ContentValues orgValues = new ContentValues();
			orgValues.put("orgName", child.getOrgName());
			orgValues.put("orgId", child.getId());
			orgValues.put("orgInternalCode", child.getOrgInternalCode());
			orgValues.put("initial", child.getInitial());
			// getOrgLevel() must be non-null for each child, because its internal id fills the
			// orgLevel column.
			orgValues.put("orgLevel", child.getOrgLevel().getInternalId());
			if (parent != null){
				orgValues.put("orgParentId", parent.getId());
			}else{
				orgValues.put("orgParentId", -1);
			}
			if (orgRowId == -1) {
				database.insert("orgDatabase", "_id", orgValues);
			} else {
				database.update("orgDatabase", orgValues, "_id = ?",
						new String[] { orgRowId + "" });
			}
		}
		// findOrganizationRowId keeps the handle open, so the loop can run to the end before this
		// single close.
		close();
	}

	// 根据parentId查询
	public OrganizationList getChildOrganizations(long orgId) {
		// Fills the child list from rows whose orgParentId is orgId. It then reads the current
		// organization from rows whose orgId is orgId, closes the handle and sorts the children.
		OrganizationList organizationList = new OrganizationList();
		List<Organization> orgList = new ArrayList<Organization>();
		Cursor cursor = database.query("orgDatabase", null, "orgParentId = ?",
				new String[] { orgId + "" }, null, null, null);
		while (cursor.moveToNext()) {
			Organization org = new Organization();
			org.setOrgName(cursor.getString(1));
			org.setId(cursor.getLong(2));
			org.setOrgInternalCode(cursor.getString(4));
			org.setInitial(cursor.getString(5));
			PropertyDict propertyDict = new PropertyDict();
			propertyDict.setInternalId(cursor.getInt(6));
			org.setOrgLevel(propertyDict);
			orgList.add(org);
			//Java 基础知识：由于HashSet不允许重复元素，通过添加到Set再取出来，完成去除重复数据
			HashSet   h   =   new   HashSet(orgList); 
			orgList.clear(); 
			orgList.addAll(h);
		}
		
		cursor.close();
		Cursor cursor2 = database.query("orgDatabase", null, "orgId = ?",
				new String[] { orgId + "" }, null, null, null);
		// If several rows share this orgId, the last one read becomes the current organization;
		// with no match it stays unset.
		while(cursor2.moveToNext()){
			Organization org = new Organization();
			org.setOrgName(cursor2.getString(1));
			org.setId(cursor2.getLong(2));
			org.setOrgInternalCode(cursor2.getString(4));
			org.setInitial(cursor2.getString(5));
			PropertyDict propertyDict = new PropertyDict();
			propertyDict.setInternalId(cursor2.getInt(6));
			org.setOrgLevel(propertyDict);
			organizationList.setCurrentOrg(org);
		}
		cursor2.close();
		close();
		organizationList.setChildOrgList(orgList);
		// Children are ordered by their initial with an English Collator, so initials "b", "A",
		// "c" come out as "A", "b", "c".
		Collections.sort(orgList, new Comparator<Organization>() {//按拼音首字母排序
			@Override
			public int compare(Organization lhs, Organization rhs) {
				String left = lhs.getInitial();
				String right = rhs.getInitial();
				return Collator.getInstance(Locale.ENGLISH).compare(left, right);
			}
		});
		return organizationList;
	}

	/**
	 * 根据当前org查询父org
	 */
	public Organization getParentOrganization(Organization org) {
		// Finds org's row by orgId and loads the organization whose orgId equals the stored
		// orgParentId; it returns null for a null org or a missing row. A row saved without a
		// parent holds -1, which yields an empty Organization unless some row has orgId -1.
		if (org == null) {
			return null;
		}
		Cursor cursor = database.query("orgDatabase", null, "orgId = ?",
				new String[] { org.getId() + "" }, null, null, null);
		if (cursor.moveToNext()) {
			int orgParentId = cursor.getInt(3);
			cursor.close();
			return getOrganizationById(orgParentId);
		}
		cursor.close();
		return null;
	}

	// 添加当前机构
	public synchronized void saveOrganization(Organization organization) {
		// Looks up the existing row under a parent built from -1L, matching the orgParentId of -1
		// that this method writes for the organization.
		int orgRowId = findOrganizationRowId(organization, new Organization(
				-1L));
		ContentValues orgValues = new ContentValues();
		orgValues.put("orgName", organization.getOrgName());
		orgValues.put("orgId", organization.getId());
		orgValues.put("orgInternalCode", organization.getOrgInternalCode());
		orgValues.put("initial", organization.getInitial());
		orgValues.put("orgLevel", organization.getOrgLevel().getInternalId());
		orgValues.put("orgParentId", -1);
		if (orgRowId == -1) {
			database.insert("orgDatabase", "_id", orgValues);
		} else {
			database.update("orgDatabase", orgValues, "_id = ?",
					new String[] { orgRowId + "" });
		}
		close();
	}

	// 根据机构Id查询机构
	public Organization getOrganizationById(long id) {
		// Returns a new Organization with no fields set when nothing matches, never null. The
		// handle is closed only on a hit, so the instance stays usable after a miss.
		Cursor cursor = database.query("orgDatabase", null, "orgId = ?",
				new String[] { id + "" }, null, null, null);
		Organization org = new Organization();
		if (cursor.moveToNext()) {
			org.setOrgName(cursor.getString(1));
			org.setId(cursor.getLong(2));
			org.setOrgInternalCode(cursor.getString(4));
			org.setInitial(cursor.getString(5));
			PropertyDict propertyDict = new PropertyDict();
			propertyDict.setInternalId(cursor.getInt(6));
			org.setOrgLevel(propertyDict);
			cursor.close();
			close();
		} else {
			cursor.close();
		}
		return org;
	}
	
	// 查询所有草稿数据
	public HashMap<Integer, String> getIssueDrafts() {
		// Newest drafts come first through _id desc, and the LinkedHashMap keeps that order for
		// callers that iterate the returned map.
		Cursor cursor = database.query("IssueDraft", null, null, null, null, null, "_id desc");
		LinkedHashMap<Integer, String> array = new LinkedHashMap<Integer, String>();
		while (cursor.moveToNext()) {
			array.put(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor
					.getColumnIndex("json_data")));
			NullConsumer.consume("事件草稿数据库查询:id="+cursor.getInt(cursor.getColumnIndex("_id"))+
			"   value:"+cursor.getString(cursor.getColumnIndex("json_data")));
		}
		cursor.close();
		close();
		return array;
	}
	
	// 保存字典信息
	public synchronized void saveDictionary(List<PropertyDict> propertyDictList,String dictionaryName) {
		// Replaces the whole dictionary: rows stored under dictionaryName are deleted before the
		// new list is inserted, so an empty list leaves that name with no entries.
		if(hasDictionary(dictionaryName)){
			database.delete("dictionaryDatabase"," dictionaryName = ? ", new String[]{dictionaryName});
		}
		for (PropertyDict propertyDict : propertyDictList) {
			ContentValues values = new ContentValues();
			values.put("displayName", propertyDict.getDisplayName());
			values.put("id", propertyDict.getId());
			values.put("displaySeq", propertyDict.getDisplaySeq());
			values.put("dictionaryName", dictionaryName);
			values.put("internalId", propertyDict.getInternalId());
			values.put("typeId", propertyDict.getTypeId());
			database.insert("dictionaryDatabase", "_id", values);
		}
		close();
	}
	
	public synchronized boolean hasDictionary(String dictionaryName) {
		// Reports whether at least one row has this dictionaryName; it leaves the handle open so
		// that saveDictionary can continue.
		Cursor cursor = database.query("dictionaryDatabase", null, " dictionaryName = ? ",
									  new String[]{dictionaryName}, null, null,null);
		if (cursor.moveToNext()) { //有这个字典
			cursor.close();
			return true;
		} 
		cursor.close();
		return false;
	}
	
	public synchronized List<PropertyDict> getDictionaryList(String dictionaryName) {
		List<PropertyDict> listDictionary = new ArrayList<PropertyDict>();
		Cursor cursor = database.query("dictionaryDatabase", null, " dictionaryName = ? ",
																	new String[]{dictionaryName}, null, null,null);
		while (cursor.moveToNext()) {
			PropertyDict dictionary = new PropertyDict();
			dictionary.setDisplayName(cursor.getString(1));
            dictionary.setId(cursor.getLong(2));
            dictionary.setDisplaySeq(cursor.getInt(cursor.getColumnIndex("displaySeq")));
            dictionary.setInternalId(cursor.getInt(cursor.getColumnIndex("internalId")));
            int typeId = cursor.getInt(cursor.getColumnIndex("typeId"));
            dictionary.setTypeId(typeId);
            listDictionary.add(dictionary);
		}
		cursor.close();
		close();
		return listDictionary;
	}

	public synchronized int findOrganizationRowId(Organization organization,
			Organization parent) {
		// Returns the _id of the first row that matches both the child and parent ids, or -1. A
		// null parent gives -1 without a query; a null organization matches any row under the
		// parent.
		if (parent == null) {
			return -1;
		}
		// For organization id 7 and parent id 3, this builds "orgId = ? AND orgParentId = ?" with
		// the arguments "7" and "3"; without an organization, only " orgParentId = ?" remains.
		String whereString = organization == null ? "" : "orgId = ? AND";
		whereString += " orgParentId = ?";
		Cursor cursor = database.query("orgDatabase", null, whereString,
				organization == null ? new String[] { parent.getId() + "" }
						: new String[] { organization.getId() + "",
								parent.getId() + "" }, null, null, null);
		if (cursor.moveToNext()) {
			int columnIndex = cursor.getInt(0);
			cursor.close();
			return columnIndex;
		}
		cursor.close();
		return -1;
	}

}
