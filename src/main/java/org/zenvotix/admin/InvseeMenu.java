package org.zenvotix.admin;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3917;

// Menu showing a target player's main inventory and hotbar above the viewer's own inventory
public class InvseeMenu extends class_1703 {
	private final class_1661 targetInv;

	public InvseeMenu(int syncId, class_1661 viewerInv, class_1661 targetInv) {
		super(class_3917.field_18666, syncId);
		this.targetInv = targetInv;


		// target inventory, 4 rows * 9
		int startX = 8;
		int startY = 18;
		int slotSize = 18;
		for (int row = 0; row < 4; ++row) {
			// 4 rows cover the target's 36 slots (hotbar + main inventory)
			for (int col = 0; col < 9; ++col) {
				// Menu slots 0..35 map one-to-one to target indices 0..35. The viewer's slots
				// follow at 36..71.
				int index = row * 9 + col; // 0..35
				method_7621(new class_1735(targetInv, index, startX + col * slotSize, startY + row * slotSize));
			}
		}

		// viewerY = 18 + 4 * 18 + 14 = 104.
		int viewerY = startY + 4 * slotSize + 14; // gap between target and viewer sections
		for (int row = 0; row < 3; ++row) {
			for (int col = 0; col < 9; ++col) {
				// Viewer indices 9..35 fill menu slots 36..62. Indices 0..8 go last, at 63..71.
				method_7621(new class_1735(viewerInv, 9 + col + row * 9, startX + col * slotSize, viewerY + row * slotSize));
			}
		}
		for (int hot = 0; hot < 9; ++hot) {
			// The hotbar sits at 104 + 58 = 162, which is three rows (54) plus a 4 px gap.
			method_7621(new class_1735(viewerInv, hot, startX + hot * slotSize, viewerY + 58));
		}
	}

	@Override
	public boolean method_7597(class_1657 player) {
		return !targetInv.field_7546.method_31481(); // the viewer, while the target is still online
	}

	@Override
	public class_1799 method_7601(class_1657 player, int index) {
		// Shift-click transfers are disabled
		return class_1799.field_8037;
	}

	public class_1661 getTargetInv() {
		return targetInv;
	}
}
