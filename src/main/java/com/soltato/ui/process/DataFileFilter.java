package com.soltato.ui.process;

import com.soltato.accesscontroller.AccessControllerMap;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

public class DataFileFilter extends FileFilter {
	Vector exts = new Vector(); // 필터링될 확장자명을 저장하기 위한 Vector
	String des; // Description 설명을 갖고 있기 위한 변수

	public DataFileFilter(String ext) {
		exts.add(ext);
	}

	public boolean accept(File f) { // 필터링 확장자와 일치되는 파일이면 참을 반환
		try {
			AccessControllerMap oAccessControllerMap = AccessControllerMap
					.getInstance();
			if (oAccessControllerMap.getIsDir(f.getAbsolutePath())) {
				return true; // accept directory
			}
		} catch (Exception e) {
		}
		String e = f.getName();
		e = e.substring(e.lastIndexOf(".") + 1);
		for (int i = 0; i < exts.size(); i++) {
			if (e.equals(exts.get(i))) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return des;
	}

	public void setDescription(String des) {
		this.des = des;
	}

	public void addExtension(String ext) {
		exts.add(ext);
	}
}
