/*
 * Converts between LocalDateTime values and display text for JavaFX controls. Formatting reads the
 * value in the system default zone, turns it into epoch milliseconds and prints it with the given
 * pattern in the chart settings' time zone.
 */
package app.strategy.report;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.AppConfig;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javafx.util.StringConverter;

/**
 * Converter between a LocalDateTime and its String form
 */
class DateTimeConverter extends StringConverter {
	final String pattern;
	
	DateTimeConverter(String pattern) {
		this.pattern = pattern;
	}
	
	public String formatTime(LocalDateTime dt) {
		Instant instant = dt.atZone(ZoneId.systemDefault()).toInstant();
		long time = instant.toEpochMilli();
		return CommonUtil.formatTime(time, pattern, AppConfig.getChartSettings().getTimeZone());
	}

	/**
	 * Parses ISO-8601 local date-time text; the pattern field is not used on this path.
	 */
	public LocalDateTime parseTime(String time) {
		return LocalDateTime.parse(time);
	}

	@Override
	public Object fromString(String string) {
		return parseTime(string);
	}

	@Override
	public String toString(Object obj) {
		// The cast means any other object type fails with a ClassCastException.
		return formatTime((LocalDateTime) obj);
	}
}
