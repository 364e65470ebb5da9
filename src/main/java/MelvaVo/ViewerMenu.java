package MelvaVo;

public class ViewerMenu extends BaseLinkMenu {
	public ViewerMenu(ViewerFrame context) {
		super(context);
	}

	@Override
	public void buildMenu() {
		super.buildMenu();
		add(linkItem);
		add(unlinkItem);
		add(linkAllItem);
		add(unlinkAllItem);
		addSeparator();
		add(syncItem);
		addSeparator();
		add(crossReferenceItem);
		addSeparator();
		// Extra items go after the third separator and before the options item.
		addExtraItems();
		add(optionsItem);
	}

	private void addExtraItems() {
		addRemainingItems();
	}
}
