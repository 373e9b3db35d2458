-- Folder 2, level 2: 3 electron(s), target zone left.
level{ground = "L_Ground3.png", scale = 1.3, target = {3, 193, 236}, score = {2, 26, 52, 104, 3, 4}, clouds = 4, revive = true,
	{2, 5.79, 2.01, -1.81, 2.98}, {3, 5.17, 2.79, -1.17, -0.93}, {1, 4.55, 2.01}}
