package com.talvovik.remoterelay.gestione_db;

import java.io.Serializable;

/**
 * The state of one relay's box, kept across screens and in saved state.
 */
public class CheckBox_container implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean checked = false;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void changeStateChecked() {
		checked = !checked;
	}
}
