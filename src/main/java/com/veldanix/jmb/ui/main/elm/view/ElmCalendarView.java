/*
 * Draws a month calendar: a header row of seven weekday names above a 6×7 grid of 42 day cells. It
 * turns taps into one selected day or a start/end range. On every onDraw, computeDays fills
 * dayNumbers and the first and last cell dates for currentMonth. The cell tests, drawSelection and
 * onPress all read that layout, so they assume it matches the month now shown. The shared calendar
 * field is reset with setTime before each use because every method moves it. Touch-down resolves a
 * cell to pressedDate, and touch-up updates the selection and notifies listener.
 */
package com.veldanix.jmb.ui.main.elm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ElmCalendarView extends View implements View.OnTouchListener{

	private static final String logTag = "anCalendar";
	/**
	 * Assigned only in init, so it keeps the moment the view was built.
	 */
	private Date today;

	/**
	 * Month being shown. Its time of day is carried into every cell date built from it, and
	 * locateRange relies on that for exact matches.
	 */
	private Date currentMonth;

	/**
	 * Range start. Outside a range, start and end are the same day, and drawSelection matches them
	 * to cell dates to the millisecond.
	 */
	private Date selectedStartDate;

	private Date selectedEndDate;
	
	/**
	 * Single day painted with selectedColor in onDraw. onPress sets it only for available dates;
	 * setSelectedDate sets it from outside.
	 */
	private Date selectedDate;
	
	private Calendar calendar;

	/** 用于绘制时的一些风格配置 */
	private DrawStyle style;

	/** 该月第一个单元格对应的日期 */
	private Date firstCellDate;
	/** 该月最后一个单元格对应的日期 */
	private Date lastCellDate;

	/**
	 * Day-of-month number shown in each of the 42 cells, row by row from Sunday. Leading cells
	 * hold the previous month's last days and trailing cells the next month's first days.
	 */
	private int[] dayNumbers = new int[42];
	/** 当月第一天排在第几个格子里，从0开始 */
	private int firstWeekdayOffset;

	/** 该月包含日期的最后的一个，其后都为下个月日期了 */
	private int cellCount;

	/**
	 * In selectMore mode, true after a tap has extended the range, so the next accepted tap starts
	 * a new single-day range.
	 */
	private boolean rangeStarted = false;
	
	/**
	 * Date under the last press, or null when the press fell in the header.
	 */
	private Date pressedDate;
	
	/**
	 * When non-empty, only dates whose year, month and day match an entry count as available; null
	 * or empty allows every date.
	 */
	private List<Date> availableDates;
	
	private List<Date> unavailableDates;

	/**
	 * Cell index of the last press; a press outside the grid stores an index beyond 0..41.
	 */
	private int pressedIndex;
	
	private boolean selectMore = false;

	public interface DateSelectListener{
		void onDatesChanged(Date mSelectedStartDate, Date mSelectedEndDate, Date pressedDate);
	}

	/**
	 * onTouch calls this without a null check, so it must be set through setOnItemClickListener
	 * before the first accepted tap-up.
	 */
	public DateSelectListener listener;


	public ElmCalendarView(Context context) {
		super(context);
		init();
	}

	public ElmCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		// Start, end and shown month all begin as this one instance, so the initial range matches
		// today's cell exactly in locateRange.
		today = new Date();

		// 默认选择时间都为当前时间
		selectedEndDate = selectedStartDate = currentMonth = today;

		// 默认为当前月
		calendar = Calendar.getInstance();
		calendar.setTime(currentMonth);

		style = new DrawStyle();
		// Scales the grid stroke width computed in initPaints.
		style.density = getResources().getDisplayMetrics().density;
		setBackgroundColor(Color.parseColor("#FFFFFF"));

		// The view listens to its own touches, so onTouch receives every event on it.
		setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the full screen width and height is 1.5/4 of the screen height, whatever the
		// parent allows; a 1600px-tall screen gives 600px, and the spec adds 1px.
		style.width = getResources().getDisplayMetrics().widthPixels;
		
		double height = getResources().getDisplayMetrics().heightPixels * 1.5/4;
		style.height = (int) height;

		int widthSpec = MeasureSpec.makeMeasureSpec(style.width,
				MeasureSpec.EXACTLY);

		int heightSpec = MeasureSpec.makeMeasureSpec(style.height + 1,
				MeasureSpec.EXACTLY);
		setMeasuredDimension(widthSpec, heightSpec);
		// super.onMeasure records the sizes carried by these EXACTLY specs as the measured
		// dimensions.
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.d(logTag,
				"[onLayout] changed:" + (changed ? "new size" : "not change")
						+ " left:" + left + " top:" + top + " right:" + right
						+ " bottom:" + bottom);
		// Metrics, paints and gridPath derive from the sizes set in onMeasure, so they are rebuilt
		// only when the size changes; onDraw needs them to exist.
		if (changed) {
			style.initPaints();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(logTag, "onDraw");
		// // 绘制星期几的文字
		
		canvas.drawPath(style.gridPath, style.borderPaint);
		float weekDrawOffsetY = style.gridTop + style.headerHeight * 3 / 4f;
		for (int i = 0; i < style.weekNamesZh.length; i++) {
			// text
			float textWidth = style.headerPaint
					.measureText(style.weekNamesZh[i]);
			// Centres the weekday name horizontally within its column.
			float textDrawOffset = (style.cellWidth - textWidth) / 2;
			float xOffset = i * style.cellWidth + textDrawOffset;

			// text color
			if ((i == 0) || (i == style.weekNamesZh.length - 1)) {
				style.headerPaint.setColor(Color.RED);
			} else {
				style.headerPaint.setColor(style.textColor);
			}

			// 绘制背景
			style.fillPaint.setColor(style.cellBgColor);
			float left = style.cellWidth * (columnOf(i) - 1) + style.strokeWidth;
			float top = style.strokeWidth;
			float right = left + style.cellWidth - style.strokeWidth;
			float bottom = top + style.headerHeight - style.strokeWidth;

			canvas.drawRect(left + 0.5f, top + 0.5f, right - 0.5f,
					bottom - 0.5f, style.fillPaint);
			canvas.drawText(style.weekNamesZh[i], xOffset, weekDrawOffsetY,
					style.headerPaint);
		}

		// Must run before drawSelection and the cell loop, which read dayNumbers,
		// firstWeekdayOffset, cellCount and the first and last cell dates.
		computeDays();

		// 绘制选中范围
		drawSelection(canvas);

		// 绘制当前月的日期
		// 如果在当前月，就用不同颜色标出当天
		calendar.setTime(today);
		// Year and 0-based month are joined into a key to test whether today's month is the one
		// shown.
		String todaySign = "" + calendar.get(Calendar.YEAR)
				+ calendar.get(Calendar.MONTH);
		calendar.setTime(currentMonth);
		String currentSign = "" + calendar.get(Calendar.YEAR)
				+ calendar.get(Calendar.MONTH);

		int todayPostion = -1;
		if (currentSign.equals(todaySign)) {
			// calendar holds currentMonth here, so this reads currentMonth's day of month. Its
			// cell is the offset plus the day minus 1; offset 3 and day 10 give index 12.
			int todayInMonth = calendar.get(Calendar.DAY_OF_MONTH);
			todayPostion = firstWeekdayOffset + todayInMonth - 1;
		}

		for (int i = 0; i < 42; i++) {
			int color = style.textColor;
			
			// Cells outside the month get a background only and no number.
			if (isBeforeMonth(i)) {
				 color = style.gridColor;
				 this.drawDayBackground(canvas, i, style.dayBgColor);
			} else if (isAfterMonth(i)) {
				 color = style.gridColor;
				 this.drawDayBackground(canvas, i, style.dayBgColor);
			} else if ((!isBeforeMonth(i)) && (!isAfterMonth(i))) {
				// A fresh instance keeps the current time of day, which is why the checks below
				// compare days by field rather than by instant.
				Calendar calendarOfDate = Calendar.getInstance();
				// 没有超出月份，所以用当前月的年月，天数用dayNumbers的
				calendarOfDate.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
				calendarOfDate
						.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
				calendarOfDate.set(Calendar.DATE, dayNumbers[i]);
				// 如果选择的时间在该格子中
				if ((this.selectedDate != null) && (isSameDay(selectedDate, calendarOfDate.getTime())) && !isUnavailable(calendarOfDate.getTime())) {
					if(isAvailable(calendarOfDate.getTime())){
						this.drawDayBackground(canvas, i, style.selectedColor);
						
						// 画上日期的数值
						int dayOfMonthColor = style.dayNumberColor;
						
						drawDayText(canvas, i, "" + dayNumbers[i], dayOfMonthColor);
						
						drawDayText(canvas, i, "" + dayNumbers[i], style.dayNumberColor);
					}else{
						
						this.drawDayBackground(canvas, i, style.dayBgColor);
						
						drawDayText(canvas, i, "" + dayNumbers[i], color);
					}
					
				} else {
					// Blocked days get disabledColor. Available days get selectedNumberColor
					// unless they equal selectedDate exactly. All other days stay plain.
					if (isUnavailable(calendarOfDate.getTime())) {
						this.drawDayBackground(canvas, i, style.disabledColor);
						
						color = style.dayNumberColor;
						
						drawDayText(canvas, i, "" + dayNumbers[i], color);
					}else if (isAvailable(calendarOfDate.getTime())) {
						
						
						if(selectedDate != null && selectedDate.compareTo(calendarOfDate.getTime()) == 0){
							this.drawDayBackground(canvas, i, style.selectedColor);
						}else{
							this.drawDayBackground(canvas, i, style.selectedNumberColor);
						}
						
						
						color = style.dayNumberColor;

						drawDayText(canvas, i, "" + dayNumbers[i], color);
					} else{
						this.drawDayBackground(canvas, i, style.dayBgColor);
						
						drawDayText(canvas, i, "" + dayNumbers[i], color);
					}
					
					if (todayPostion != -1) {
						if (i == todayPostion) {
							color = style.todayColor;
						}
					}
					
					
					// This last pass draws the number again over the earlier text, in todayColor
					// for the today cell.
					drawDayText(canvas, i, "" + dayNumbers[i], color);
				}
			} else {
				this.drawDayBackground(canvas, i, style.dayBgColor);
			}

		}

		super.onDraw(canvas);
	}

	public void setSelectedDate(Date selectedDate){
		this.selectedDate = selectedDate;
	}
	public List<Date> getAvailableDates() {
		return availableDates;
	}

	public void setAvailableDates(List<Date> availableDates) {
		this.availableDates = availableDates;
	}
	
	public List<Date> getUnavailableDates() {
		return unavailableDates;
	}

	public void setUnavailableDates(List<Date> unavailableDates) {
		this.unavailableDates = unavailableDates;
	}

	private void computeDays(){
		// 确定当前月第一天是周几，有多少天数
		calendar.setTime(currentMonth);
		// Moving to day 1 gives the weekday of the month's first day.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
		Log.d(logTag, "day in week:" + dayInWeek);
		/*
		 * Field number for get and set indicating the day of the week. This
		 * field takes values SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY,
		 * FRIDAY, and SATURDAY.
		 */
		// 计算该月第一天在格子中的位置
		if (dayInWeek == 1) {
			// Sunday (1) becomes 8, so after subtracting 1 it lands at index 7 and the month
			// starts on the second row. Monday to Saturday (2..7) map to columns 1..6; a Wednesday
			// start gives offset 3.
			dayInWeek = 8;
		}
		dayInWeek -= 1;
	
		// 计算daynumber

		firstWeekdayOffset = dayInWeek;
		dayNumbers[dayInWeek] = 1;
		if (dayInWeek > 0) {// 上月有数字占格子
		
			// The lenient Calendar turns day 0 into the last day of the previous month.
			calendar.set(Calendar.DAY_OF_MONTH, 0);
			// 上一个月最后一天
			int lastDayOfLastMonth = calendar.get(Calendar.DAY_OF_MONTH);

			// Fills backwards: with offset 3 and a 30-day previous month, cells 0..2 get 28, 29
			// and 30.
			int i = dayInWeek - 1;
			int dateOfCell = lastDayOfLastMonth;
			while (i >= 0) {
				dayNumbers[i] = dateOfCell;
				dateOfCell--;
				i--;
			}
			// calendar is still in the previous month, so this gives cell 0's date with
			// currentMonth's time of day.
			calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[0]);
		}

		this.firstCellDate = calendar.getTime();

		cellCount = dayInWeek;

		calendar.setTime(currentMonth);
		// Adding a month and then setting day 0 lands on currentMonth's last day, whose number is
		// the month length.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		int numOfDaysInThisMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int j = 1;
		// The offset cell already holds 1, so j starts at 1 and fills days 2..n.
		while (j < numOfDaysInThisMonth) {
			dayNumbers[dayInWeek + j] = j + 1;
			j++;
		}
		// cellCount becomes the index just after the month's last day; offset 3 plus 30 days gives
		// 33.
		cellCount += numOfDaysInThisMonth;

		// Trailing cells count from 1, so with cellCount 33, cells 33..41 get 1..9.
		for (int count = cellCount; count < 42; count++) {
			dayNumbers[count] = count - cellCount + 1;
		}
		if (cellCount < 42) {
			// One day past currentMonth's last day is the next month, so the next set gives
			// lastCellDate in that month.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[41]);
		this.lastCellDate = calendar.getTime();
	}

	/**
	 * Centres the text horizontally in the cell, with the baseline three quarters of a cell height
	 * below the row top.
	 */
	private void drawDayText(Canvas canvas, int position, String text,
			int textColor) {

		int xPos = columnOf(position);
		int yPos = rowOf(position);

		style.dayTextPaint.setColor(textColor);
		float v = (style.headerHeight + (yPos - 1) * style.cellHeight
				+ style.cellHeight * 3 / 4f);
		float textWidth = style.dayTextPaint.measureText(text);
		float xOffset = (style.cellWidth - textWidth) / 2;

		float x = style.cellWidth * (xPos - 1) + xOffset;
		float y = style.gridTop + v;
		canvas.drawText(text, x, y, style.dayTextPaint);
	}

	/**
	 * Fills the cell rectangle, starting one stroke width in from the cell's top-left corner and
	 * inset a further half pixel on every side.
	 */
	private void drawDayBackground(Canvas canvas, int position, int color) {
		int xPos = columnOf(position);
		int yPos = rowOf(position);

		style.fillPaint.setColor(color);
		// 绘制选中效果
		float left = style.cellWidth * (xPos - 1) + style.strokeWidth;
		float top = style.gridTop + style.headerHeight
				+ (yPos - 1) * style.cellHeight + style.strokeWidth;
		float right = left + style.cellWidth - style.strokeWidth;
		float bottom = top + style.cellHeight - style.strokeWidth;

		canvas.drawRect(left + 0.5f, top + 0.5f, right - 0.5f, bottom - 0.5f,
				style.fillPaint);
	}

	/**
	 * 根据选择的日期，在界面上绘制起始和结束日期的选中背景色填充
	 * 
	 * @param canvas
	 */
	private void drawSelection(Canvas canvas) {
		// Paints the pressed cell in rangeColor, at pressedIndex from the last onPress.
		if (pressedDate != null) {
			if(isAvailable(pressedDate) && !isUnavailable(selectedDate)){
				drawDayBackground(canvas, pressedIndex, style.rangeColor);
			}
		}

		// The range does not touch this grid.
		if (selectedEndDate.before(firstCellDate)
				|| selectedStartDate.after(lastCellDate)) {
			// 范围没有覆盖区域
			return;
		}

		// Start and end cell indices, each -1 until found.
		int[] bounds = { -1, -1 };
		calendar.setTime(currentMonth);
		// 先检测上月日期是否有交叉
		calendar.add(Calendar.MONTH, -1);
		// Previous-month cells are matched with calendar moved back one month. Later sections are
		// scanned only while the end is still unfound.
		locateRange(0, firstWeekdayOffset, calendar, bounds);
		// 再检查当月
		if (bounds[1] == -1) {
			calendar.setTime(currentMonth);
			locateRange(firstWeekdayOffset, cellCount, calendar, bounds);
		}
		// 再检查次月
		if (bounds[1] == -1) {
			calendar.setTime(currentMonth);
			calendar.add(Calendar.MONTH, 1);
			locateRange(cellCount, 42, calendar, bounds);
		}
		// A range starting before the grid is drawn from cell 0, and one ending after it runs to
		// cell 41.
		if (bounds[0] == -1) {
			bounds[0] = 0;
		}
		if (bounds[1] == -1) {
			bounds[1] = 41;
		}

		// 绘制
		for (int i = bounds[0]; i <= bounds[1]; i++) {
			drawDayBackground(canvas, i, style.selectedColor);
		}
	}

	/**
	 * @param startIndex
	 *            inclusive
	 * @param endIndex
	 *            exclusive
	 * @param calendar
	 */
	private void locateRange(int startIndex, int endIndex, Calendar calendar,
			int[] bounds) {
		// Each cell date is calendar's year, month and time with the cell's day. Start and end
		// must match it to the millisecond, and the scan stops at the end cell.
		for (int i = startIndex; i < endIndex; i++) {
			calendar.set(Calendar.DATE, dayNumbers[i]);
			Date date = calendar.getTime();
			if (date.compareTo(selectedStartDate) == 0) {
				bounds[0] = i;
			}
			if (date.compareTo(selectedEndDate) == 0) {
				bounds[1] = i;
				break;
			}
		}
	}

	/**
	 * True for a null date or a null or empty list. Otherwise true only if an entry matches the
	 * date's year, month and day from Date's deprecated getters, which use the default time zone.
	 */
	public boolean isAvailable(Date date) {
		boolean flag = true;
		if(availableDates != null && availableDates.size() > 0 && date != null){
			flag = false;
			for(Date d : availableDates){
				if(d.getYear() == date.getYear() && d.getMonth() == date.getMonth() && d.getDate() == date.getDate()){
					flag = true;
				}
			}
		}
		return flag;
	}
	
	/**
	 * False unless the list holds an entry with the same year, month and day.
	 */
	public boolean isUnavailable(Date date) {
		boolean flag = false;
		if(unavailableDates != null && unavailableDates.size() > 0 && date != null){
			for(Date d : unavailableDates){
				if(d.getYear() == date.getYear() && d.getMonth() == date.getMonth() && d.getDate() == date.getDate()){
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Ignores time of day; both dates must be non-null.
	 */
	public boolean isSameDay(Date date1, Date date2){
		return date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth() && date1.getDate() == date2.getDate();
	}

	public Date getSelectedStartDate() {
		return selectedStartDate;
	}

	public Date getSelectedEndDate() {
		return selectedEndDate;
	}
	private boolean isBeforeMonth(int position) {
		
		return position < firstWeekdayOffset;
	}

	private boolean isAfterMonth(int position) {
		
		return position >= cellCount;
	}

	/**
	 * Maps 0..41 to 1-based column and row; 16 gives column 3, row 3.
	 */
	private int columnOf(int position) {
		return position % 7 + 1;
	}

	private int rowOf(int position) {
		return position / 7 + 1;
	}
	
	public String getYearAndmonth() {

		calendar.setTime(currentMonth);
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so MONTH 0 is shown as 1.
		int month = calendar.get(Calendar.MONTH) + 1;

		return year + "-" + month;

	}

	/**
	 * Adding -1 month to a 31st clamps to the last day of a shorter month. The grid only uses year
	 * and month.
	 */
	public String previousMonth() {
		calendar.setTime(currentMonth);
		calendar.add(Calendar.MONTH, -1);
		currentMonth = calendar.getTime();

		invalidate();

		return getYearAndmonth();

	}

	public String nextMonth() {
		calendar.setTime(currentMonth);
		calendar.add(Calendar.MONTH, 1);
		currentMonth = calendar.getTime();

		invalidate();

		return getYearAndmonth();
	}
	
	public void setCalendarData(Date currentDate){
		calendar.setTime(currentDate);
		invalidate();
	}

	public void getCalendatData(){
		calendar.getTime();
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	/**
	 * Presses at or above the header's bottom leave pressedDate null. With cellWidth 100, header
	 * 60 and cellHeight 80, a press at (250, 230) gives column 3, row 3, index 16.
	 */
	private void onPress(float x, float y) {
		pressedDate = null;
		if (y > style.gridTop + style.headerHeight) {
			int columnPressed = (int) (Math.floor(x / style.cellWidth) + 1);

			// 格子行列
			int indexRow = (int) (Math
					.floor((y - (style.gridTop + style.headerHeight))
							/ Float.valueOf(style.cellHeight)) + 1);
			pressedIndex = (indexRow - 1) * 7 + columnPressed - 1;

			if (pressedIndex < 0 || pressedIndex >= dayNumbers.length) {
				Log.d(logTag, "downIndex:" + pressedIndex);
				// Presses outside the 42 cells return here without a redraw.
				return;
			} else {
				calendar.setTime(currentMonth);
				if (isBeforeMonth(pressedIndex)) {
					calendar.add(Calendar.MONTH, -1);
				} else if (isAfterMonth(pressedIndex)) {
					calendar.add(Calendar.MONTH, 1);
				}
				calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[pressedIndex]);
				pressedDate = calendar.getTime();
				
				// pressedDate can be any cell, but selectedDate moves only to available dates.
				if(isAvailable(pressedDate)){
					selectedDate = calendar.getTime();
				}
				

			}
		}

		invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onPress(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// Up acts only on a press that is available and not blocked.
			if(pressedDate != null && (availableDates == null || isAvailable(pressedDate)) && !isUnavailable(pressedDate)){
				if(selectMore){
					// On the first tap, a date earlier than the start becomes the new start and
					// the old start becomes the end; otherwise the date becomes the end. The
					// second tap resets to a single day without notifying listener.
					if (!rangeStarted) {
						if (pressedDate.before(selectedStartDate)) {
							selectedEndDate = selectedStartDate;
							selectedStartDate = pressedDate;
						} else {
							selectedEndDate = pressedDate;
						}
						rangeStarted = true;
						listener.onDatesChanged(selectedStartDate, selectedEndDate, pressedDate);
					} else {
						selectedStartDate = selectedEndDate = pressedDate;
						rangeStarted = false;
					}
				}else{
					selectedStartDate = selectedEndDate = pressedDate;
					listener.onDatesChanged(selectedStartDate, selectedEndDate, pressedDate);
					
				}
				invalidate();
				// Running onPress again with the lift coordinates recomputes pressedDate and
				// pressedIndex where the finger left.
				onPress(event.getX(), event.getY());
			}

			break;
		}
		// Consuming every event keeps the up events coming after a down.
		return true;
	}

	public void setOnItemClickListener(DateSelectListener listener) {
		this.listener = listener;
	}


	/**
	 * Holds sizes, colours, paints and the grid path; the paints and path stay null until
	 * initPaints runs.
	 */
	private class DrawStyle {
		public float density;

		public int width;

		public int height;

		public Paint borderPaint;

		public Paint weekdayPaint;

		/** table header 的背景色 */
		public int cellBgColor = Color.parseColor("#ECECEC");

		/** day cell 的背景色 */
		public int dayBgColor = Color.parseColor("#FFFFFF");

		private int textColor = Color.parseColor("#999999");

		private int markColor = Color.parseColor("#666666");

		private int gridColor = Color.parseColor("#D6D6D6");

		private int dayNumberColor = Color.parseColor("#333333");

		private int disabledColor = Color.parseColor("#FF0000");

		private int selectedNumberColor = Color.parseColor("#FFFFFF");

		public int todayColor = Color.RED;

		public int rangeColor = Color.parseColor("#99CCFF");

		public int selectedColor = Color.parseColor("#FFD596");

		public Paint headerPaint;

		public Paint dayTextPaint;

		public Paint markPaint;

		public Paint fillPaint;

		public Path gridPath;

		public String[] weekNamesEn = { "Sun", "Mon", "Tue", "Wed", "Thu",
				"Fri", "Sat" };

		public String[] weekNamesZh = { "日", "一", "二", "三", "四", "五", "六" };

		/**
		 * grid距离顶部的距离
		 */
		public float gridTop;

		public float headerHeight;

		public float cellWidth;

		public float cellHeight;

		public float strokeWidth;

		public void initPaints() {

			int h = height;
			// With h = 800, offsetY is about 148.6, headerHeight about 148.6 × 0.7 × 0.6 = 62.4,
			// and cellHeight (800 − 62.4) / 6 ≈ 122.9.
			float offsetY = h / 7f + h / 7f * 0.3f;
			gridTop = 0;

			headerHeight = (float) (offsetY * 0.7) * 3 / 5f;

			float contentHeight = h - gridTop - headerHeight;
			cellHeight = contentHeight / 6f;
			cellWidth = width / 7f;

			// 网格线paint
			borderPaint = new Paint();
			borderPaint.setColor(gridColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			strokeWidth = (float) (density * 0.5);


			// Half the density, at least 1: density 3 gives 1.5, and density 1.5 gives 0.75,
			// raised to 1.
			strokeWidth = strokeWidth < 1 ? 1 : strokeWidth;
			borderPaint.setStrokeWidth(strokeWidth);

			// 标题文字paint
			weekdayPaint = new Paint();
			weekdayPaint.setColor(textColor);
			weekdayPaint.setAntiAlias(true);
			float titleFontSize = cellHeight * 0.4f;
			Log.d(logTag, "text size:" + titleFontSize);

			weekdayPaint.setTextSize(titleFontSize);
			weekdayPaint.setTypeface(Typeface.DEFAULT_BOLD);

			// table header paint
			headerPaint = new Paint();
			headerPaint.setColor(textColor);
			headerPaint.setAntiAlias(true);
			float headerFontSize = headerHeight * 0.6f;
			headerPaint.setTextSize(headerFontSize);
			headerPaint.setTypeface(Typeface.DEFAULT_BOLD);


			// real day number
			dayTextPaint = new Paint();
			dayTextPaint.setColor(textColor);
			dayTextPaint.setAntiAlias(true);
			float dayNbrFontSize = cellHeight * 0.4f;
			dayTextPaint.setTextSize(dayNbrFontSize);
			dayTextPaint.setTypeface(Typeface.DEFAULT);

			// draw grids
			gridPath = new Path();
			// The path starts at the origin, so this is the top edge. Next comes the line under
			// the header, then six vertical lines that span only the header.
			gridPath.rLineTo(width, 0);

			gridPath.moveTo(0, gridTop + headerHeight);
			gridPath.rLineTo(width, 0);
			for (int i = 1; i <= 6; i++) {
				gridPath.moveTo(i * cellWidth, gridTop);
				gridPath.rLineTo(0, headerHeight);

			}

			// 标志小方块的画笔
			markPaint = new Paint();
			markPaint.setAntiAlias(true);
			markPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			markPaint.setColor(markColor);

			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(selectedColor);

		}
	}

  
}
