-- Folder 2, level 0: 3 electron(s), target zone right.
level{ground = "L_Ground1.png", scale = 1.3, target = {1, 672, 213}, score = {2, 26, 52, 104, 3, 4}, clouds = 2, revive = true,
	{2, 2.23, 2.01, 0.18, 3.31}, {3, 2.86, 2.79, -1.42, -0.11}, {1, 3.48, 2.01}}
