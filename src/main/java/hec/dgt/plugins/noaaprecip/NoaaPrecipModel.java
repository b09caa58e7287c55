package hec.dgt.plugins.noaaprecip;

import java.util.Date;

/**
 * The date range the NOAA precipitation options dialog edits.
 */
public class NoaaPrecipModel {

	private Date _fromDate;
	private Date _toDate;

	public Date getFromDate() {
		return _fromDate;
	}

	public void setFromDate(Date fromDate) {
		_fromDate = fromDate;
	}

	public Date getToDate() {
		return _toDate;
	}

	public void setToDate(Date toDate) {
		_toDate = toDate;
	}
}
