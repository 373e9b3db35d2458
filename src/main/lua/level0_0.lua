-- Folder 0, level 0: tutorial: one still electron, the target zone on the right, a middle cut wins.
level{ground = "L_Ground0.png", scale = 1.3, target = {1, 669, 216}, score = {2, 10, 20, 40, 5, 8}, clouds = 2,
	{1, 2.26, 2.01}}
