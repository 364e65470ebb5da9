package MelvaVo;

public class ViewerMenu extends MenuBase {
	public ViewerMenu(ViewerFrame context) {
		super(context);
	}

	@Override
	public void buildItems() {
		super.buildItems();
		add(firstItem);
		add(secondItem);
		add(thirdItem);
		add(fourthItem);
		addSeparator();
		add(fifthItem);
		addSeparator();
		add(sixthItem);
		addSeparator();
		// Extra items go after the third separator and before the seventh item.
		addExtraItems();
		add(seventhItem);
	}

	private void addExtraItems() {
		addBaseItems();
	}
}
