-- Folder 2, level 5: 4 electron(s), target zone top.
level{ground = "L_Ground0.png", scale = 1.3, target = {4, 401, 373}, score = {2, 28, 56, 112, 3, 4}, clouds = 4, revive = true,
	{2, 3.61, 1.59, -3.7, 0.46}, {3, 4.39, 1.83, 0.01, -1.6}, {1, 3.61, 2.06}, {2, 4.39, 2.3, -0.97, 3.6}}
